/*
 * Holds image counts for one category. loaded and total are clamped at zero and read or written
 * under the object's lock. pending is a separate tally that is set directly or moved by one
 * through increment and decrement, without that lock.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.protocol.requests.Category;

/**
 * Keeps track of image counts by category
 */
public class CategoryCounter {
    private Category category;
    private int loaded;
    private int total;
    private int pending;

    public CategoryCounter(Category category){
        this.category = category;
    }

    public Category getCategory(){
        return category;
    }

    public synchronized void setLoaded(int loaded){
        this.loaded = loaded;

        // A negative argument is stored as 0, so setLoaded(-3) leaves loaded at 0; setTotal clamps
        // the same way.
        if(this.loaded < 0){
            this.loaded = 0;
        }
    }

    public synchronized int getLoaded(){
        return loaded;
    }

    public synchronized void setTotal(int total){
        this.total = total;

        if(this.total < 0){
            this.total = 0;
        }
    }

    public synchronized int getTotal(){
        return total;
    }

    /**
     * The result is not clamped, so loaded 12 with total 10 gives -2.
     */
    public synchronized int getRemaining(){
        return total - loaded;
    }

    public void setPending(int pending){
        this.pending = pending;
    }

    public int getPending(){
        return pending;
    }

    public void increment(){
        pending += 1;
    }

    public void decrement(){
        pending -= 1;
    }

    /**
     * Uses truncating integer division, so total 25 with devisor 10 gives 2. A devisor of 0 throws
     * ArithmeticException.
     */
    public synchronized int totalDividedBy(int devisor){
        return total/devisor;
    }

    public synchronized int divide(int product, int devisor){
        return product/devisor;
    }

    /**
     * pending keeps its current value.
     */
    public synchronized void reset(){
        total = 0;
        loaded = 0;
    }
}
