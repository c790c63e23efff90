/*
 * Wraps one boolean flag that stays false until it is set, and prints it as Exsists{exsistes=...}.
 */
package com.evvotec.childjournal.model;

public class Exsists {
    boolean exsistes=false;

    public boolean isExsistes() {
        return exsistes;
    }

    public void setExsistes(boolean exsistes) {
        this.exsistes = exsistes;
    }

    @Override
    public String toString() {
        return "Exsists{" +
                "exsistes=" + exsistes +
                '}';
    }
}
