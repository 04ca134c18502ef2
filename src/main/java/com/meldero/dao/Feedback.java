/*
 * Bundles a user's feedback: the user id, comment, subject and contact details. Only the comment
 * has a getter; the other fields are written through setters before sending.
 */
package com.meldero.dao;

import java.io.Serializable;

/**
 * A feedback message; passed between screens as an extra and posted as JSON.
 */
public class Feedback implements Serializable {

    /**
     * A fixed id keeps an instance passed as a Serializable extra readable while the class stays
     * compatible, instead of relying on an id computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int UserID;
    private String Comment;
    private String City;
    private String Name;
    private String PhoneNumber;
    private String Subject;
    private String Gender;

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setGender(String gender) {
        Gender = gender;
    }
}
