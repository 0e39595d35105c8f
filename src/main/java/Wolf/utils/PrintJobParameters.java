/*
 * Holds a print job's copy count and page range; getFromPage returns min and getToPage returns
 * max.
 */
package Wolf.utils;

public class PrintJobParameters{
    int copies;

    int max;
    int min;

    public PrintJobParameters(int copies, int min, int max){
        this.copies = copies;
        this.min = min;
        this.max = max;
    }
    public int getCopies(){
        return copies;
    }
    public int getFromPage(){
        return min;
    }
    public int getToPage(){
        return max;
    }
}
