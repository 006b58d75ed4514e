/*
 * One page of results of any type, with a flag for further pages and a total count.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppPageModel<T> {

    public List<T> list = new ArrayList<>();
    public boolean hasNextPage;
    public long total;

}
