// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup.enums): only the value the app uses.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation
}
