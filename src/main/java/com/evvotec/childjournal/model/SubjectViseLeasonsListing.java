/*
 * Pairs one subject with its list of lessons and can carry a list adapter alongside, for display.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.Expose;
import com.evvotec.childjournal.controllers.home.adapters.TeachersListingStudentAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectViseLeasonsListing implements Serializable {

  private Subjects subjects;
  private ArrayList<Leason> leasonsArrayList;
  /**
   * The adapter is held as Object. The Expose flags exclude it from Gson in both directions only
   * when Gson is built with excludeFieldsWithoutExposeAnnotation.
   */
  @Expose(serialize = false, deserialize = false)
  private Object mAdapter;

  public SubjectViseLeasonsListing() {
  }

  public SubjectViseLeasonsListing(Subjects subjects, ArrayList<Leason> leasonsArrayList) {
    this.subjects = subjects;
    this.leasonsArrayList = leasonsArrayList;
  }

  public Subjects getSubjects() {
    return subjects;
  }

  public void setSubjects(Subjects subjects) {
    this.subjects = subjects;
  }

  public ArrayList<Leason> getLeasonsArrayList() {
    return leasonsArrayList;
  }

  public void setLeasonsArrayList(ArrayList<Leason> leasonsArrayList) {
    this.leasonsArrayList = leasonsArrayList;
  }

  /**
   * Returns null when unset; a value of any other type passed to setAdapter makes this cast throw
   * ClassCastException.
   */
  public TeachersListingStudentAdapter getAdapter() {
    return ((TeachersListingStudentAdapter) mAdapter);
  }

  public void setAdapter(Object adapter) {
    mAdapter = adapter;
  }

}
