package com.ad.core.utils.common.extension

import androidx.annotation.Keep

/**
 * Exposed function to check a CharSequence or String is empty or blank
 */
@Keep
fun CharSequence?.isEmptyOrBlank():  Boolean{
    return  this == null || this.isEmpty() || isBlank()
}
