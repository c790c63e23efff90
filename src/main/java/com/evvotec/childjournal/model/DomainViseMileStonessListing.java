/*
 * Pairs one Domains entry with its MileStones list, and keeps an adapter object alongside them.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.Expose;
import com.evvotec.childjournal.controllers.home.adapters.MileStoneLIstingDomainAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class DomainViseMileStonessListing implements Serializable
{
    private Domains domains;

    private ArrayList<MileStones> mileStonesArrayList;

    /**
     * Typed as Object and marked for Gson to neither serialize nor deserialize. Gson honours these
     * flags only when it is built with excludeFieldsWithoutExposeAnnotation.
     */
    @Expose(deserialize = false, serialize = false)
    private Object mAdapter;

    public DomainViseMileStonessListing()
    {
    }

    public DomainViseMileStonessListing(Domains domains, ArrayList<MileStones> mileStonesArrayList) {
        this.domains = domains;
        this.mileStonesArrayList = mileStonesArrayList;
    }


    /**
     * Casts the stored object on each call, so a value of another type passed to setAdapter throws
     * ClassCastException here; a null value is returned as null.
     */
    public MileStoneLIstingDomainAdapter getAdapter() {
        return (MileStoneLIstingDomainAdapter) mAdapter;
    }

    public Domains getDomains() {
        return domains;
    }

    public ArrayList<MileStones> getMileStonesArrayList() {
        return mileStonesArrayList;
    }

    public void setAdapter(Object adapter) {
        mAdapter = adapter;
    }

    public void setDomains( Domains domains) {
        this.domains = domains;
    }

    public void setMileStonesArrayList(ArrayList<MileStones> mileStonesArrayList) {
        this.mileStonesArrayList = mileStonesArrayList;
    }
}
