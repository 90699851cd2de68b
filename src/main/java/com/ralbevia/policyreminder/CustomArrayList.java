/*
 * Holds one reminder's fields as strings. Dates are stored as epoch milliseconds in string form.
 * Accessors exist only for title, amount and duration, and reading the duration formats it as a
 * date.
 */
package com.ralbevia.policyreminder;

import java.text.SimpleDateFormat;
import java.util.Date;

class CustomArrayList {
    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmDuration() {
        // Long.valueOf throws NumberFormatException for text that is not a whole number, or for
        // null. Formatting uses the device's default time zone, so "0" shows as 01/01/1970 in UTC.
        long time = Long.valueOf(mDuration);
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDateFormat.format(date);
    }

    public void setmDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    String mTitle;
    String mDuration;
    String mAmount;
    String mEndDate;
    String mInstallmentSpan;
    String mNumber;
    String mUniqueId;
    String mCategory;

    /**
     * The parameter order (id, number, title, amount, duration, end date, span, category) differs
     * from the field order, and callers must follow the parameters.
     */
    public CustomArrayList(String mUniqueId,String mNumber,String mTitle, String mAmount, String mDuration, String mEndDate, String mInstallmentSpan, String mCategory) {
        this.mTitle = mTitle;
        this.mAmount = mAmount;
        this.mDuration = mDuration;
        this.mEndDate = mEndDate;
        this.mInstallmentSpan = mInstallmentSpan;
        this.mNumber = mNumber;
        this.mUniqueId = mUniqueId;
        this.mCategory = mCategory;
    }
}
