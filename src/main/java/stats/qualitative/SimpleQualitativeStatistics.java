/*
 * Formats and orders category summaries that callers supply by adding CategorySummary objects to
 * the vector returned from getSummaries. Reports print each entry's label, its count and its
 * volume field times 100 as "Percent of all", so a stored share of 0.25 prints as 25.0. Sorting
 * replaces the vector, so a reference taken before a sort no longer sees later additions or the
 * new order.
 */
package stats.qualitative;

import app.bucket.CategorySummary;

import java.io.PrintWriter;
import java.util.Vector;

public class SimpleQualitativeStatistics
{
    /**
     * Starts empty and never becomes null. With nothing added, the reports print just the header
     * and the sorts produce an empty vector.
     */
    private Vector summaries = new Vector();
    
    public SimpleQualitativeStatistics()
    {
        
    }
    
    public Vector getSummaries()
    {
        return this.summaries;
    }
    
    /**
     * Reads each entry as a CategorySummary; any other element type in the vector fails the cast
     * when the report is built.
     */
    public String toReportString()
    {
        String report = "";
        
        report += "Simple Statistics for qualitative Variable";
        report += System.lineSeparator();
        report += "--------------------------------------";
        report += System.lineSeparator();
        
        for(int i = 0; i < summaries.size(); i++)
        {
            report += "*********** Name: " + ((CategorySummary) summaries.get(i)).getLabel() + " **************";
            report += System.lineSeparator();
            report += "Count of mentioning: \t" + ((CategorySummary)summaries.get(i)).getCount();
            report += System.lineSeparator();
            report += "Percent of all: \t" + ((CategorySummary)summaries.get(i)).getVolume() * 100.00;
            report += System.lineSeparator();
            report += "---------------------------------------------------";
            report += System.lineSeparator();
        }
        
        return report;
    }
    
    /**
     * Same content as toReportString but written line by line, with an extra blank line after each
     * entry.
     */
    public void printReport(PrintWriter pw)
    {   
        pw.println("Simple Statistics for qualitative Variable");
        pw.println("--------------------------------------");
        
        for(int i = 0; i < summaries.size(); i++)
        {
            pw.println("*********** Name: " + ((CategorySummary) summaries.get(i)).getLabel() + " **************");
            pw.println("Count of mentioning: \t" + ((CategorySummary)summaries.get(i)).getCount());
            pw.println("Percent of all: \t" + ((CategorySummary)summaries.get(i)).getVolume() * 100.00);
            pw.println("---------------------------------------------------");
            pw.println("");
        }
    }
    
    /**
     * Descending insertion sort by count: each entry goes before the first one with a strictly
     * smaller count, so ties keep their insertion order.
     */
    public void sortByCount()
    {
        Vector pV = new Vector();
        
        for(int i = 0; i < summaries.size(); i++)
        {
            int canidateCount = ((CategorySummary) summaries.get(i)).getCount();
            
            
            boolean inserted = false;
            
            for(int ii = 0; ii < pV.size(); ii++)
            {
                if(canidateCount > ((CategorySummary) pV.get(ii)).getCount())
                {
                    pV.add(ii, ((CategorySummary)summaries.get(i)));
                    inserted = true;
                    
                    break;
                }
            }

            if(inserted == false)
            {
                pV.add(((CategorySummary) summaries.get(i)));
            }
        }
        
        summaries = null;
        summaries = pV;

    }
    
    /**
     * Descending by the volume field, built the same way, in quadratic time for n entries; equal
     * volumes keep their earlier order.
     */
    public void sortByVolume()
    {
        Vector pV = new Vector();
        
        for(int i = 0; i < summaries.size(); i++)
        {
            double canidateCount = ((CategorySummary) summaries.get(i)).getVolume();
            
            
            boolean inserted = false;
            
            for(int ii = 0; ii < pV.size(); ii++)
            {
                if(canidateCount > ((CategorySummary) pV.get(ii)).getVolume())
                {
                    pV.add(ii, ((CategorySummary)summaries.get(i)));
                    inserted = true;
                    
                    break;
                }
            }

            if(inserted == false)
            {
                pV.add(((CategorySummary) summaries.get(i)));
            
            }
        }
        
        summaries = null;
        summaries = pV;
    }
}
