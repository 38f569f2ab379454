/*
 * Prints a start line, a percentage line roughly every tenth of the limit, and a closing line;
 * stop resets all counters so the instance can be reused.
 */
package com.sellenia.survey.cad;

public class PrintingProgressMeter implements ProgressMeter {
    
    private int max;
    private int progress = 0;
    private double mark = 0.1;
    
    @Override
    public void start(String task) {
        System.out.println("started working on " + task);
    }
    
    @Override
    public void setLimit(int max) {
        this.max = max;
    }
    
    @Override
    public void meterProgress() {
        progress++;
        double moi = (double) progress / (double) max;
        // With max 50, step 6 gives 0.12, which prints "12, 6/50" and raises mark to 0.2; a jump
        // past several marks prints once and catches up on later steps.
        if (moi > mark) {
            mark = mark + 0.1;
            System.out.println(String.format("%.0f, %d/%d", moi * 100, progress, max));
        }
    }
    
    @Override
    public void stop() {
        System.out.println("done");
        max = 0;
        progress = 0;
        mark = 0.1;
    }
}
