/*
 * Holds a lesson-planning entry with a name, description and id, set only through setters, plus a
 * selection flag. equals and hashCode both rest on the name, so two entries with the same name but
 * different ids count as one in a set.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;

public class LessonPlanningLocal implements Serializable
{

    private String lessonPlanningName;
    /**
     * Starts as "" rather than null, so the getter returns "" until a setter replaces it.
     */
    private String lessonPlanningDescription = "";
    private String lessonPlanningId;
    private boolean mSelected;

    public LessonPlanningLocal() {
    }

    private String toString(Object object) {
        if (object != null) {
            return object.toString();
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || (getClass() != obj.getClass())) {
            return false;
        }

        // The receiver's lessonPlanningName must be non-null, or this throws NullPointerException;
        // a null name on the argument just gives false.
        LessonPlanningLocal toCompare = (LessonPlanningLocal) obj;
        return lessonPlanningName.equals(toCompare.lessonPlanningName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0. Otherwise the hash matches equals, so two entries named "Art"
        // both hash to "Art".hashCode().
        return lessonPlanningName != null ? lessonPlanningName.hashCode() : 0;
    }

    public String getLessonPlanningDescription() {
        return lessonPlanningDescription;
    }

    public String getLessonPlanningId() {
        return lessonPlanningId;
    }

    public String getLessonPlanningName() {
        return lessonPlanningName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setLessonPlanningDescription(String lessonPlanningDescription) {
        this.lessonPlanningDescription = lessonPlanningDescription;
    }

    public void setLessonPlanningId(String lessonPlanningId) {
        this.lessonPlanningId = lessonPlanningId;
    }

    public void setLessonPlanningName(String lessonPlanningName) {
        this.lessonPlanningName = lessonPlanningName;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

}
