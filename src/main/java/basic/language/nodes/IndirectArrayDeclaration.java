/*
 * Declaration that resolves its array through the symbol table's indirect-array lookup, only while
 * array is still null.
 */
package basic.language.nodes;

import basic.language.SymbolTable;

public class IndirectArrayDeclaration extends ArrayDeclaration {
    
    public IndirectArrayDeclaration(SymbolTable symbolTable, String name) {super(symbolTable, name);}

    public void findReference() {
        if (array == null) array = symbolTable.getIndirectArrayDefinition(name, type);
    }

}
