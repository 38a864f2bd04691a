package com.tencent.estv.host;

import com.tencent.shadow.dynamic.host.PluginProcessService;

/**
 * Shadow's plugin process service, declared in the plugin process (":estPlugin"); EsTvPluginManager
 * loads the plugin through it. PluginInProcessPPS is the same service in the host process.
 */
public class PluginProcessPPS extends PluginProcessService {

}
