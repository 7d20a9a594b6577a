// Stand-in for the Egret runtime (a renderer, not rebuilt here): the interface type that the game
// script's calls to native code arrive through.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
