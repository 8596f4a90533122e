/*
 * Lets Room store Date fields as epoch-millisecond Long columns and read them back, with null
 * passing through unchanged in both directions.
 */
package com.lorrazo.android.calculator.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

}
