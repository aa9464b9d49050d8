// Stand-in for a Material Components date picker helper, which the published library keeps to its
// own package: b(skeleton, locale) gives ICU's date format for that skeleton and locale, in UTC.
package com.google.android.material.datepicker

import android.icu.text.DateFormat
import android.icu.util.TimeZone
import java.util.Locale

object M_2 {
    @JvmStatic
    fun b(skeleton: String, locale: Locale): DateFormat {
        return DateFormat.getInstanceForSkeleton(skeleton, locale).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
