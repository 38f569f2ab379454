package com.sellenia.util.filter;

/**
 * Lets every object pass.
 */
public class AcceptAllFilter implements Filter {

    public boolean accept(Object object) {
        return true;
    }
}
