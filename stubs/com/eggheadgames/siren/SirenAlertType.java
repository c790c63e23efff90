// Plain stand-in for Siren's alert kinds (see Siren.java).
package com.eggheadgames.siren;

public enum SirenAlertType {
    FORCE, OPTION, SKIP, NONE
}
