/*
 * Builds the Archive Date attribute; the no-argument constructor passes name, tag and DATE_TIME
 * type to Attribute, and the long constructor then fills slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Archive Date". */
public class ArchiveDate extends Attribute {

    public ArchiveDate() {
        super("Archive Date", EnumTag.ARCHIVE_DATE, EnumType.DATE_TIME);
    }

    public ArchiveDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
