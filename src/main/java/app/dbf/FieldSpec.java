/*
 * Holds one field's name, type, length, decimal count and offset within its schema.
 */
package app.dbf;

class FieldSpec
{
    FieldSpec(DbfSchema schema)
    {
        this.schema = schema;
    }
    
    final DbfSchema schema; /* Owning schema */ 
    String name;
    char type;
    int length;
    int decimalCount;
    int offset;
}
