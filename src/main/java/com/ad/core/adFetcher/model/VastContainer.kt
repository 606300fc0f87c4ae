package com.ad.core.adFetcher.model

import vast.VastParseState
import vast.parser.VastParseStateModel

/**
 * Represents a container for VAST XML content.
 *
 * This data class manages the contents of a VAST document, including ads, version information,
 * and any parsing errors encountered. It also stores the original XML string if available.
 *
 * @property ads Optional list of [Ad]
 * @property version The VAST version string
 * @property errorList Optional list of error messages encountered during processing
 * @property xmlString The original XML string for this VAST document
 */
public data class VastContainer @JvmOverloads constructor(
    var ads: List<Ad>? = null,
    var version: String? = null,
    var errorList: List<String>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /**
     * Builder class for creating VastContainer instances.
     *
     * Provides a fluent API for parsing VAST XML content with configurable settings
     * for handling invalid payloads.
     */
    public class Builder {
        /**
         * Setters are private so values change only through the fluent methods below; null means
         * build returns null without parsing.
         */
        var vastXMLContentString: String? = null
            private set
        var acceptInvalidPayload: Boolean = false
            private set

        /**
         * Builds a new VastContainer instance by parsing the provided XML content.
         * If parsing as VAST throws, the content is parsed again as DAAST.
         *
         * @return A new VastContainer instance, or null if no content was set or parsing
         * did not yield a valid container.
         */
        public fun build(): VastContainer? {
            var container: VastContainer? = null

            // Only an exception triggers the DAAST retry; a VAST parse that completes but is not
            // valid returns null without trying DAAST.
            try {
                // With no content set, the let block is skipped and no parser is created.
                vastXMLContentString?.let {
                    val vastParser = VastParseState(it, acceptInvalidPayload)
                    val vastParseStateModel: VastParseStateModel = vastParser.parse(
                        VastParseStateModel::class.java,
                        "VAST"
                    )

                    // An invalid result leaves container null even when acceptInvalidPayload is
                    // true, so that flag affects only what the parser itself tolerates.
                    if (vastParseStateModel.valid) {
                        container = vastParseStateModel.container
                    }
                }
            } catch (e: Exception) {
                // The second attempt reuses the same content and flag, changing only the root
                // element name passed to the parser.
                try {
                    vastXMLContentString?.let {
                        val vastParser = VastParseState(it, acceptInvalidPayload)
                        val vastParseStateModel: VastParseStateModel = vastParser.parse(
                            VastParseStateModel::class.java,
                            "DAAST"
                        )

                        if (vastParseStateModel.valid) {
                            container = vastParseStateModel.container
                        }
                    }
                } catch (e2: Exception) {
                    // Neither format could be parsed; null is returned
                }
            }
            return container
        }

        /**
         * Sets whether to accept invalid VAST payloads.
         *
         * @param value If true, invalid VAST documents will be processed as much as possible
         * @return This Builder instance
         */
        public fun acceptInvalidPayload(value: Boolean): Builder = apply { this.acceptInvalidPayload = value }

        /**
         * Sets the VAST XML content to be parsed.
         *
         * @param vastXMLContentString The VAST document as an XML string
         * @return This Builder instance
         */
        public fun vastXMLContentString(vastXMLContentString: String): Builder = apply { this.vastXMLContentString = vastXMLContentString }
    }

    /**
     * Returns a string representation of this VastContainer.
     * Includes ads, version, error list, and XML content.
     */
    public override fun toString(): String {
        return "VastContainer(ads=$ads, version=$version, errorList=$errorList, xmlString=$xmlString)"
    }
}
