/*
 * Holds two line ends of one fault, each with an index and a numeric value string, and can swap
 * them so that the larger value comes first.
 */
package profile;

public class LineEndSwapper {
    int index;
    int otherIndex;
    String faultName;
    String value;
    String otherValue;
    String sourceName;
    String targetName;

    final     ShapefileLayer owner;


    public LineEndSwapper (ShapefileLayer parent, int imodelIndex, String faultNumber, String valueString, String imodelUnit,String theOtherUnit) {

        owner = parent;
        index=-1;
        otherIndex=-1;
        faultName="";
        index=imodelIndex;
        faultName=faultNumber;
        value = valueString;
        sourceName = imodelUnit;
        targetName =theOtherUnit;
    }

    public void orderEnds () {

        // otherValue and otherIndex are not set by the constructor and must be assigned before
        // this call. With value 2.5 and otherValue 7.0 the ends swap, and each index moves with
        // its value; equal values stay in place.
        if (Double.parseDouble(value)<Double.parseDouble(otherValue)) {

           String swp = value;
           value=otherValue;
           otherValue=swp;
           System.out.println ("Changed line oder for fault "+faultName);
           int swpi =index;
           index=otherIndex;
           otherIndex=swpi;

        }

    }

}
