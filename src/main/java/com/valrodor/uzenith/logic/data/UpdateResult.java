/*
 * Update check response: a type, version identifiers, a download link, a memo and a force-update
 * flag.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class UpdateResult extends BaseData{
    public String type;
    public String versionId;
    public String versionSeq;
    public String downloadUrl;
    public String memo;
    public boolean forceUpdate;
}
