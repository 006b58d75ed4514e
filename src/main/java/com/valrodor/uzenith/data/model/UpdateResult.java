/*
 * Describes an available app update: version id and sequence, whether it is forced, a download
 * address, a memo and a type.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class UpdateResult extends BaseData {
    public String versionId;
    public String versionSeq;
    public boolean forceUpdate;
    public String downloadUrl;
    public String memo;
    public String type;
}
