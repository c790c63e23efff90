// Plain stand-in for Siren's check frequencies (see Siren.java).
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY
}
