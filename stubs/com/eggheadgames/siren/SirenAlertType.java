// Plain stand-in for Siren's alert kinds (see Siren.java).
package com.eggheadgames.siren;

public enum SirenAlertType {
    OPTION
}
