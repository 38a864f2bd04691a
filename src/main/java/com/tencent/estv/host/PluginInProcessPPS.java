/*
 * Subclass that adds no members, so all its behavior comes from PluginProcessPPS.
 */
package com.tencent.estv.host;

public class PluginInProcessPPS extends PluginProcessPPS {

}
