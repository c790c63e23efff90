/*
 * Empty serializable type with no fields; its instances carry no data.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MetaData implements Serializable {

    public MetaData() {
    }
}
