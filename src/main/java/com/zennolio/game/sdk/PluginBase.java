/*
 * Empty abstract root type extended by PluginAdapter, the type that PluginManager loads.
 */
package com.zennolio.game.sdk;

public abstract class PluginBase {

}
