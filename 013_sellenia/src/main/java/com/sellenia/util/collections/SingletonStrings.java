/*
 * Hands out one shared instance per distinct string and counts how often each was requested, so
 * the most requested ones can be reported. The map's factory builds a StringInfo with a zero count
 * for a key it lacks.
 */
package com.sellenia.util.collections;

public class SingletonStrings 
{
    static class StringInfo
    {
        String string;
        int references;
        
        public StringInfo(String str)
        {
            this.string = str;
            this.references = 0;
        }
    }
    
    ExpandingMap<String, StringInfo> stringMap = new ExpandingMap<String, StringInfo>(new ExpandingMap.ValueFactory<String,SingletonStrings.StringInfo>() {
        @Override
        public StringInfo createValueForKey(String key) {
            return new StringInfo(key);
        }});
    
    public SingletonStrings()
    {

    }
    
    /**
     * Bumps the entry's count and returns the string stored in it, so equal inputs yield that
     * stored instance rather than the caller's own.
     */
    public String getSingleton(String str)
    {
        StringInfo strInfo = this.stringMap.get(str);
        strInfo.references++;
        return strInfo.string;
    }
    
    /**
     * Feeds every entry into a TopScores of capacity count, scored by references, which keeps them
     * highest first. Each is printed to standard error as string, tab, count, followed by the
     * number of entries.
     */
    public void printTopReferences(int count)
    {
        TopScores top = new TopScores(count);
        
        for (StringInfo s : this.stringMap.values()) {
            top.add(s.string, s.references);
        }
        
        for (int i=0; i<top.size(); i++) {
            String str = (String) top.getItem(i);
            int refs = (int) top.getScore(i);
            System.err.println(str + "\t" + refs);
        }
        
        System.err.println("Total strings: " + this.stringMap.size());
    }
}
