/*
 * Holds one person's profile as public fields: name, login fields, birth date, body measurements,
 * gender and picture path. The no-argument constructor fills in placeholder values, with a birth
 * date worked out from deviceAge. getAge recomputes age from dateOfBirth through AndUtils,
 * separately from the stored deviceAge, so the two can differ. Static helpers turn a Gender into a
 * fixed English label or a localized resource string.
 */
package com.cynerix.goup.model;

import android.content.Context;

import com.cynerix.adao.go.R;
import com.cynerix.goup.util.AndUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class User {
    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public Date dateOfBirth;
    public int deviceAge;
    public int weight;
    public int height;
    public int userID;
    public Gender gender;
    public String picturePath;

    public enum Gender {
        MALE,
        FEMALE
    }

    public User() {
        userID = 0;
        gender = Gender.MALE;
        deviceAge = 18;

        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        int currentYear = cal.get(Calendar.YEAR);
        // The birth year is the current year minus deviceAge, with month and day arguments 1, 1 in
        // the default time zone; in a current year Y this gives year Y-18.
        dateOfBirth = AndUtils.getDateByInt(currentYear-deviceAge, 1, 1, TimeZone.getDefault());
        height = 160;
        weight = 45;
        firstName = "";
        lastName = "";
        email = "";
        password = "";
        picturePath = "";
    }

    /**
     * userID is not assigned here and stays 0; age goes into deviceAge and is not checked against
     * dateOfBirth.
     */
    public User(String firstName, String lastName, String email, String password, Date dateOfBirth, int age, int weight, int height, Gender gender, String picturePath) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.dateOfBirth = dateOfBirth;
        this.deviceAge = age;
        this.weight = weight;
        this.height = height;
        this.gender = gender;

        this.picturePath = picturePath;
    }
    public int getAge() {
        return AndUtils.getAge(dateOfBirth);
    }

    static public String stringFromGender(Gender gender) {
        // Any value other than FEMALE, including null, yields the male label.
        String result = "Male";
        if (gender == Gender.FEMALE) {
            result = "Female";
        }
        return result;
    }
    static public String stringFromGender(Gender gender, Context context){
        // Concatenating with an empty string turns the resource CharSequence into a String; a null
        // gender also gives the male label.
        String result = "" + context.getResources().getText(R.string.gender_male);
        if (gender == Gender.FEMALE) {
            result = "" + context.getResources().getText(R.string.gender_female);
        }
        return result;
    }
}
