/*
 * Holds one question and its answer, read from a map's question and answer keys, and hands both
 * out through getters that never return null.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Utils;

import java.io.Serializable;
import java.util.Map;

public class QuestionAnswer implements Serializable {

    private String mAnswer, mQuestion;

    public QuestionAnswer(Map<String, Object> map) {
        if (map != null) {
            mQuestion = toString(map.get("question"));
            mAnswer = toString(map.get("answer"));
            // No toString() override exists here, so this logs the default object form rather than
            // the question text.
            AppLogger.Logger.error("to_string", ">>"+ toString());

        }
    }


    private String toString(Object object) {
        if (object != null) {
            return object.toString();
        } else {
            return null;
        }
    }

    @PropertyName("answer")
    public String getAnswer() {
        // Null and empty both come back as "", and any other text passes through
        // Utils.upperCaseFirst, so the returned value can differ from the stored field.
        if (mAnswer != null && !mAnswer.equals("")) {
            return Utils.upperCaseFirst(mAnswer);
        } else {
            return "";
        }
    }

    @PropertyName("question")
    public String getQuestion() {
        if (mQuestion != null && !mQuestion.equals("")) {
            return Utils.upperCaseFirst(mQuestion);
        } else {
            return "";
        }
    }

    @PropertyName("answer")
    public void setAnswer(String mAnswer) {
        this.mAnswer = mAnswer;
    }

    @PropertyName("question")
    public void setQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }
}
