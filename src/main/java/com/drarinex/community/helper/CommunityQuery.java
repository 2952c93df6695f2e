/*
 * Holds the page number and page size of a community list call and renders them as the query
 * string added to its path.
 */
package com.drarinex.community.helper;

/** Paging of a community list request. */
public class CommunityQuery {

    private int mNoOfItems = 20;
    private int mPageNum = 1;

    public void setNoOfItems(int noOfItems) {
        mNoOfItems = noOfItems;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    /** The query string of the request URL. */
    public String toQueryString() {
        // With the defaults this gives ?page=1&size=20, and pages count from 1.
        return "?page=" + mPageNum + "&size=" + mNoOfItems;
    }
}
