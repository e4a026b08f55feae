// Stand-in for the outside framework's Page (not this project's code): the paging parameter bound
// from the request's query (currentPage from 1, pageSize), and the total count the query fills in.
package com.belvefen.kduck.service;

public class Page {

    private int currentPage = 1;
    private int pageSize = 10;
    private long count;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
