/*
 * Same stub as PluginProcessService under another component, bound when isSameProcess is true.
 */
package com.tencent.estv.livesdk.service;

public class PluginService extends PluginProcessService {

}
