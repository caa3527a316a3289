// Stand-in for the Vivo push SDK's result listener (state 0 = success, 101 = system not supported).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
