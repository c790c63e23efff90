/*
 * Pairs one student with a list of users and keeps an adapter slot alongside them; the constructor
 * leaves that slot null, and only setAdapter fills it.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.Expose;
import com.evvotec.childjournal.controllers.home.adapters.TeachersListingStudentAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherListStudentVise implements Serializable {

    private Student student;
    private ArrayList<User> teaherArrayList;

    @Expose(serialize = false, deserialize = false)
    private Object mAdapter;

    public TeacherListStudentVise(Student student, ArrayList<User> teaherArrayList) {
        this.student = student;
        this.teaherArrayList = teaherArrayList;
    }

    public TeachersListingStudentAdapter getAdapter() {
        return (TeachersListingStudentAdapter) mAdapter;
    }

    public Student getStudent() {
        return student;
    }

    public ArrayList<User> getTeaherArrayList() {
        return teaherArrayList;
    }

    public void setAdapter(Object adapter) {
        mAdapter = adapter;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public void setTeaherArrayList(ArrayList<User> teaherArrayList) {
        this.teaherArrayList = teaherArrayList;
    }
}
