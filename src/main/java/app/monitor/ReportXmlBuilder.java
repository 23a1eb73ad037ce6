/*
 * Builds an XML export string from a metadata map. The media type chooses a vods root or a
 * channels root, and every non-empty map gets an export_metadata header with the current epoch
 * seconds and the raw time zone offset. After the header comes a body whose values come from
 * lookupMetadata, which tries the lower-case and upper-case key and escapes the value.
 * appendSource adds the source and protocol elements to both bodies when the content is identified
 * by URL. Elements are joined with no whitespace, and null or empty metadata yields an empty
 * string.
 */
package app.monitor;

import android.text.TextUtils;
import android.util.Log;

import app.util.Utils;

import com.lannebex.vdc.Monitor.IdentifiedType;
import com.lannebex.vdc.Monitor.MediaType;
import com.lannebex.vdc.Monitor.MetadataType1;
import com.lannebex.vdc.Monitor.MetadataType2;
import com.lannebex.vdc.MonitorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds metadata export XML documents.
 */
public final class ReportXmlBuilder {

    /**
     * Builds the metadata export XML, according to media type and identified type.
     *
     * @return the export XML as string, empty when there is no metadata.
     */
    public static String buildExportXml(ConfigStore configStore, Map<String, String> metadata,
            MediaType mediaType, IdentifiedType identifiedType) {

        StringBuilder xml = new StringBuilder();

        // Null or empty metadata skips all output, so the method returns "".
        if (metadata != null && metadata.size() > 0) {
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

            // Only IDLE or a type not listed in the switch clears rootOpened. For those types the
            // header below is still written, but no root element and no body follow it.
            boolean rootOpened = true;
            switch (mediaType) {
                case ON_DEMAND:
                    xml.append("<vods");
                    xml.append(" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'");
                    xml.append(" xmlns='http://www.vendor.example'");
                    xml.append(" xsi:schemaLocation='http:/www.vendor.example vod_import.xsd'");
                    break;
                case LINEAR_CHANNEL:
                case BROADCAST_CHANNEL:
                case NETWORK_PVR:
                case PVR:
                // UNKNOWN opens a channels root, and the channel body below handles and closes
                // it.
                case UNKNOWN:
                    xml.append("<channels");
                    xml.append(" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'");
                    xml.append(" xmlns='http://www.vendor.example'");
                    xml.append(" xsi:schemaLocation='http:/www.vendor.example channel_import.xsd'");
                    break;
                case IDLE:
                default:
                    rootOpened = false;
                    break;
            }

            // The root attributes are only written when a root element was opened
            if (rootOpened) {
                // The app id and version come from the configStore fields status and minorVersion.
                // The SDK version comes from MonitorUtils.
                xml.append(" schemaVersion=\"0.5.0\"");
                xml.append(" os=\"android\"");
                xml.append(" sdkVer=\"").append(MonitorUtils.getAgentVersion()).append("\"");
                xml.append(" appId=\"").append(configStore.status).append("\"");
                xml.append(" appVer=\"").append(configStore.minorVersion).append("\"");
                xml.append(">");
            }

            // One timestamp feeds both the generation epoch and the effective-from epoch, so the
            // two are equal. For example, 1700000123456 ms is written as 1700000123.
            long fileGenerationUtcMillis = System.currentTimeMillis();
            // getRawOffset leaves out daylight saving. A zone at UTC+1 gives 3600000 ms, which is
            // written as 3600 seconds.
            TimeZone timeZone = new GregorianCalendar().getTimeZone();

            xml.append("<export_metadata>");
            xml.append("<file_generation_system>v2API</file_generation_system>");
            String fileGenerationUtcEpoch = "<file_generation_utc_epoch>"
                    + fileGenerationUtcMillis / 1000 + "</file_generation_utc_epoch>";
            xml.append(fileGenerationUtcEpoch);

            String tzOffset = "<file_generation_tz_offset>"
                    + timeZone.getRawOffset() / 1000 + "</file_generation_tz_offset>";
            xml.append(tzOffset);

            xml.append("<effective_from_utc_epoch>" + fileGenerationUtcMillis
                    / 1000 + "</effective_from_utc_epoch>");
            xml.append("<import_type>COMPLETE_KEEP_HISTORY</import_type>");
            xml.append("</export_metadata>");

            final MetadataType1 PROGRAMME_LABEL = MetadataType1.PROGRAMME_LABEL;

            boolean generated_programme_label = false;
            if (mediaType == MediaType.ON_DEMAND) {
                xml.append("<vod>");
                // The reference is looked up in lower or upper case only. The loop below then
                // skips its key whatever the case.
                String ref = lookupMetadata("external_programme_ref", metadata);
                xml.append("<external_programme_ref>" + ref + "</external_programme_ref>");

                final Set<Entry<String, String>> entrySet = metadata.entrySet();
                final StringBuilder unusualMetadata = new StringBuilder();

                // These hold escaped values for the recognised keys. When several keys differ only
                // in case, the last one iterated overwrites the others.
                String artist = null, album = null, track = null, trackNumber = null, programmeLabel = null;

                for (Entry<String, String> entry : entrySet) {
                    final String metaKey = String.valueOf(entry.getKey());
                    // Values are escaped once here, so a value of a<b becomes a&lt;b in every
                    // element built from this loop.
                    final String metaValue = TextUtils.htmlEncode(String.valueOf(entry.getValue()));

                    // The reference key and URL are matched case-insensitively here, so URL is
                    // used only as the source and not emitted as its own element.
                    if ("external_programme_ref".equalsIgnoreCase(metaKey)) {
                        continue;
                    } else if (MetadataType1.URL.name().equalsIgnoreCase(metaKey)) {
                        continue;
                    } else if (MetadataType1.ARTIST.name().equalsIgnoreCase(metaKey)) {
                        artist = metaValue;
                    } else if (MetadataType1.ALBUM.name().equalsIgnoreCase(metaKey)) {
                        album = metaValue;
                    } else if (MetadataType1.TRACK.name().equalsIgnoreCase(metaKey)) {
                        track = metaValue;
                    } else if (MetadataType1.TRACK_NUMBER.name().equalsIgnoreCase(metaKey)) {
                        trackNumber = metaValue;
                    } else if (MetadataType1.PROGRAMME_LABEL.name().equalsIgnoreCase(metaKey)) {
                        programmeLabel = metaValue;
                    } else {
                        // Any key not listed above becomes an element named after the key in lower
                        // case. Both the key and the value are escaped for XML.
                        unusualMetadata.append("<");
                        unusualMetadata.append(TextUtils.htmlEncode(metaKey.toLowerCase()));
                        unusualMetadata.append(">");
                        unusualMetadata.append(metaValue);
                        unusualMetadata.append("</");
                        unusualMetadata.append(TextUtils.htmlEncode(metaKey.toLowerCase()));
                        unusualMetadata.append(">");
                    }
                }

                // A label is generated only when all four parts are present. For example, artist
                // A-B, album X, number 3 and track T give "A_B - X - 3 - T". Hyphens inside a part
                // become underscores, so the spaced hyphens are the only separators.
                if ((track != null) && (album != null) && (artist != null) && (trackNumber != null)) {
                    xml.append("<programme_label>");
                    xml.append(artist.replace("-", "_"));
                    xml.append(" - ");
                    xml.append(album.replace("-", "_"));
                    xml.append(" - ");
                    xml.append(trackNumber.replace("-", "_"));
                    xml.append(" - ");
                    xml.append(track.replace("-", "_"));
                    xml.append("</programme_label>");
                    generated_programme_label = true;
                }

                // An explicit programme label is used only when no label was generated. It is
                // written before the extra elements collected in the loop.
                if (!generated_programme_label && programmeLabel != null) {
                    xml.append("<programme_label>");
                    xml.append(programmeLabel);
                    xml.append("</programme_label>");
                }

                // Extra elements keep the map's iteration order, so their order in the output
                // depends on the map type passed in.
                xml.append(unusualMetadata.toString());

                // This runs after the explicit label above and only when no explicit label was
                // read, so the label is not written a second time.
                if (!generated_programme_label && programmeLabel == null
                        && metadata.containsKey(PROGRAMME_LABEL.name())) {
                    xml.append("<programme_label>");
                    xml.append(lookupMetadata(PROGRAMME_LABEL.name(), metadata));
                    xml.append("</programme_label>");
                }

                // The source is written last in the vod element, after every label and extra
                // element.
                appendSource(metadata, identifiedType, xml);
                xml.append("</vod>");
                xml.append("</vods>");

            } else if (mediaType == MediaType.LINEAR_CHANNEL || mediaType == MediaType.PVR
                    || mediaType == MediaType.NETWORK_PVR
                    || mediaType == MediaType.BROADCAST_CHANNEL || mediaType == MediaType.UNKNOWN) {

                // This one reference fills the consumption, ad schedule, schedule and packages ref
                // elements below.
                String ref = lookupMetadata("external_channel_ref", metadata);
                xml.append("<channel_group>");

                // The full and short labels are written twice, once for the channel group and
                // again inside the channel variant.
                xml.append("<full_label>");
                xml.append(lookupMetadata(MetadataType2.FULL_LABEL.name(), metadata));
                xml.append("</full_label>");

                xml.append("<short_label>");
                xml.append(lookupMetadata(MetadataType2.SHORT_LABEL.name(), metadata));
                xml.append("</short_label>");

                xml.append("<channel_variants>");
                xml.append("<channel_variant>");

                xml.append("<consumption_channel_ref>");
                xml.append(ref);
                xml.append("</consumption_channel_ref>");

                xml.append("<ad_schedule_channel_ref>");
                xml.append(ref);
                xml.append("</ad_schedule_channel_ref>");

                xml.append("<schedule_channel_ref>");
                xml.append(ref);
                xml.append("</schedule_channel_ref>");

                xml.append("<packages_channel_ref>");
                xml.append(ref);
                xml.append("</packages_channel_ref>");

                xml.append("<full_label>");
                xml.append(lookupMetadata(MetadataType2.FULL_LABEL.name(), metadata));
                xml.append("</full_label>");

                xml.append("<short_label>");
                xml.append(lookupMetadata(MetadataType2.SHORT_LABEL.name(), metadata));
                xml.append("</short_label>");

                xml.append("<epg_digits>");
                xml.append(lookupMetadata(MetadataType2.EPG_DIGITS.name(), metadata));
                xml.append("</epg_digits>");

                // Inside a channel, the source follows epg_digits within the single
                // channel_variant.
                appendSource(metadata, identifiedType, xml);

                xml.append("</channel_variant>");
                xml.append("</channel_variants>");

                xml.append("</channel_group>");
                xml.append("</channels>");
            }
        }

        return xml.toString();
    }

    public static String lookupMetadata(String key, Map<String, String> metadata) {
        // Only the all-lower and all-upper forms of the key are tried, so mixed-case keys are not
        // found and null is returned. A value found is returned escaped for XML.
        String value = metadata.get(key.toLowerCase());

        if (value == null) {
            value = metadata.get(key.toUpperCase());
        }

        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Appends the source address, port and protocol taken from the URL metadata,
     * when the content is identified by URL.
     */
    public static void appendSource(Map<String, String> metadata, IdentifiedType identifiedType,
            StringBuilder xml) {

        // The URL value is looked up through lookupMetadata, so it is already escaped before it is
        // parsed. An ampersand in the query therefore arrives as &amp;.
        final String URL = MetadataType1.URL.name();
        String source = lookupMetadata(URL, metadata);
        // Nothing is appended unless the URL value is non-empty and the content is identified by
        // URL. In any other case the XML is left unchanged.
        if (!TextUtils.isEmpty(source) && IdentifiedType.URL == identifiedType) {
            String protocol;
            String host;
            String port;
            try {
                URL urlExtracted = new URL(source);
                host = urlExtracted.getHost();
                port = urlExtracted.getPort() > 0 ? "<port>" + urlExtracted.getPort() + "</port>" : "";
                protocol = urlExtracted.getProtocol().toUpperCase();
            } catch (MalformedURLException e) {
                Log.i("j0", "Create url from metadata CVP failed using reference in xml : " + source);
                // A value that cannot be parsed as a URL is written whole as the address, with
                // protocol "reference" and no port.
                protocol = "reference";
                host = source;
                port = "";
            }
            Utils.appendFourStrings(xml, "<source>", "<address>", host, "</address>");
            Utils.appendFourStrings(xml, port, "</source>", "<protocol>", protocol);
            xml.append("</protocol>");
        }
    }
}
