// Stand-in for the promotion service's gift button listener: the service can't be had here (see
// README, stubs/).
package com.mbapp.smartsystem;

public interface SpriteButtonListener {

    void onChange(boolean isShow, int newNum);
}
