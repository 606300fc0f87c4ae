/*
 * Groups a media file list, which defaults to an empty ArrayList, with optional mezzanine,
 * interactive and caption lists that stay null unless set.
 */
package com.ad.core.adFetcher.model

import java.util.ArrayList

/**
 * xmlString overrides the interface property and defaults to null.
 */
data class MediaFiles @JvmOverloads constructor(
    var mediaFileList: List<MediaFile> = ArrayList(),
    var mezzanineList: List<Mezzanine>? = null,
    var interactiveCreativeFileList: List<InteractiveCreativeFile>? = null,
    var closedCaptionFileList: List<ClosedCaptionFile>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
