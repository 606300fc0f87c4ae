/*
 * Extends the data-binding mapper without overriding any of its methods.
 */
package com.renvolia.framework;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    static {
        new SparseIntArray(0);
    }
}
