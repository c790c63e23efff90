/*
 * Groups a heading with a list of QuestionAnswer items that starts empty. The getter returns that
 * same list for callers to fill, and the setter replaces it, null included.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FaqModel implements Serializable
{
	private String mHeading;
	private ArrayList<QuestionAnswer> mQuestionAnswers= new ArrayList<>();

	public String getHeading() {
		return mHeading;
	}

	public ArrayList<QuestionAnswer> getQuestionAnswers() {
		return mQuestionAnswers;
	}

	public void setHeading(String mHeading) {
		this.mHeading = mHeading;
	}

	public void setQuestionAnswers(ArrayList<QuestionAnswer> questionAnswers) {
		this.mQuestionAnswers = questionAnswers;
	}
}
