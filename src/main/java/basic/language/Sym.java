/*
 * Integer codes for the token kinds the Scanner produces, plus the reserved word table it
 * searches. Value kinds and eol sit at 0 to 7, punctuation from 100 and reserved words from 200,
 * so the three groups never overlap. A reserved word's code minus firstReservedWord is its index
 * in reservedWords. startChar marks where each first letter's block of words begins, so the
 * Scanner compares an identifier only against words sharing its first letter.
 */
package basic.language;

public class Sym {
/**
 * Returned at end of text; it is distinct from the reserved word code EOF, which is 233.
 */
public static final int eof = 0;
public static final int identifier = 1;
public static final int integer = 2;
public static final int long_integer = 3;
public static final int single_real = 4;
public static final int double_real = 5;
public static final int string = 6;
/**
 * The Scanner returns one of these for each '\n' or '\r'.
 */
public static final int eol = 7;

public static final int exc = 100;
public static final int colon = 101;
public static final int plus = 102;
public static final int minus = 103;
public static final int asterisk = 104;
public static final int slash = 105;
public static final int lt = 106;
public static final int gt = 107;
public static final int eq = 108;
public static final int at = 109;
public static final int lparen = 110;
public static final int rparen = 111;
public static final int pound = 112;
public static final int comma = 113;
public static final int semicolon = 114;
public static final int power = 115;
/**
 * Produced only when the Scanner decides a '.' is not a decimal point.
 */
public static final int period = 116;

/**
 * Each constant below equals this plus its index in reservedWords, so the two lists must keep the
 * same order; the index comments in reservedWords give that offset.
 */
public static final int firstReservedWord = 200;
 public static final int ABS 	= firstReservedWord + 0;
 public static final int AND  = firstReservedWord + 1;
 public static final int AS		= firstReservedWord + 2;
 public static final int ASC	= firstReservedWord + 3;
 public static final int AT	= firstReservedWord + 4;
 public static final int ATAN	= firstReservedWord + 5;
 public static final int BREAK	= firstReservedWord + 6;
 public static final int BYREF  = firstReservedWord + 7;
 public static final int BYTE	= firstReservedWord + 8;
 public static final int BYVAL  = firstReservedWord + 9;
 public static final int CALL	= firstReservedWord + 10;
 public static final int CASE	= firstReservedWord + 11;
 public static final int CDBL	= firstReservedWord + 12;
 public static final int CHDIR	= firstReservedWord + 13;
 public static final int CHR	= firstReservedWord + 14;
 public static final int CINT	= firstReservedWord + 15;
 public static final int CLEAR	= firstReservedWord + 16;
 public static final int CLNG	= firstReservedWord + 17;
 public static final int CLOSE	= firstReservedWord + 18;
 public static final int CONT	= firstReservedWord + 19;
 public static final int COS	= firstReservedWord + 20;
 public static final int CSRLIN = firstReservedWord + 21;
 public static final int CSNG	= firstReservedWord + 22;
 public static final int CURDIR	= firstReservedWord + 23;
 public static final int DATA	= firstReservedWord + 24;
 public static final int DEF	= firstReservedWord + 25;
 public static final int DIM	= firstReservedWord + 26;
 public static final int DIR	= firstReservedWord + 27;
 public static final int DISPOSE = firstReservedWord + 28;
 public static final int DO		= firstReservedWord + 29;
 public static final int DOUBLE	= firstReservedWord + 30;
 public static final int ELSE	= firstReservedWord + 31;
 public static final int END	= firstReservedWord + 32;
 public static final int EOF	= firstReservedWord + 33;
 public static final int ERROR	= firstReservedWord + 34;
 public static final int EXP	= firstReservedWord + 35;
 public static final int FN		= firstReservedWord + 36;
 public static final int FOR	= firstReservedWord + 37;
 public static final int FRE	= firstReservedWord + 38;
 public static final int FUNCTION  = firstReservedWord + 39;
 public static final int GET	= firstReservedWord + 40;
 public static final int GOSUB	= firstReservedWord + 41;
 public static final int GOTO	= firstReservedWord + 42;
 public static final int HEX	= firstReservedWord + 43;
 public static final int HOME	= firstReservedWord + 44;
 public static final int HTAB	= firstReservedWord + 45;
 public static final int IF		= firstReservedWord + 46;
 public static final int INPUT	= firstReservedWord + 47;
 public static final int INT	= firstReservedWord + 48;
 public static final int INTEGER  = firstReservedWord + 49;
 public static final int KILL	= firstReservedWord + 50;
 public static final int LEFT	= firstReservedWord + 51;
 public static final int LEN	= firstReservedWord + 52;
 public static final int LET	= firstReservedWord + 53;
 public static final int LINE	= firstReservedWord + 54;
 public static final int LOC	= firstReservedWord + 55;
 public static final int LOF	= firstReservedWord + 56;
 public static final int LOG	= firstReservedWord + 57;
 public static final int LONG	= firstReservedWord + 58;
 public static final int LOOP	= firstReservedWord + 59;
 public static final int MID	= firstReservedWord + 60;
 public static final int MKDIR	= firstReservedWord + 61;
 public static final int NAME	= firstReservedWord + 62;
 public static final int NEXT	= firstReservedWord + 63;
 public static final int NOT	= firstReservedWord + 64;
 public static final int NULL	= firstReservedWord + 65;
 public static final int ON		= firstReservedWord + 66;
 public static final int OPEN	= firstReservedWord + 67;
 public static final int OR		= firstReservedWord + 68;
 public static final int POP	= firstReservedWord + 69;
 public static final int POS	= firstReservedWord + 70;
 public static final int PRINT	= firstReservedWord + 71;
 public static final int PUT	= firstReservedWord + 72;
 public static final int READ	= firstReservedWord + 73;
 /**
  * The Scanner also makes this token for '!', and it drops both along with the rest of their line.
  */
 public static final int REM	= firstReservedWord + 74;
 public static final int RESTORE  = firstReservedWord + 75;
 public static final int RESUME	= firstReservedWord + 76;
 public static final int RETURN	= firstReservedWord + 77;
 public static final int RIGHT	= firstReservedWord + 78;
 public static final int RMDIR	= firstReservedWord + 79;
 public static final int RND	= firstReservedWord + 80;
 public static final int SEEK	= firstReservedWord + 81;
 public static final int SELECT	= firstReservedWord + 82;
 public static final int SGN	= firstReservedWord + 83;
 public static final int SIN	= firstReservedWord + 84;
 public static final int SINGLE	= firstReservedWord + 85;
 public static final int SIZEOF	= firstReservedWord + 86;
 public static final int SPC	= firstReservedWord + 87;
 public static final int SQR	= firstReservedWord + 88;
 public static final int STEP	= firstReservedWord + 89;
 public static final int STOP	= firstReservedWord + 90;
 public static final int STR	= firstReservedWord + 91;
 public static final int STRING	= firstReservedWord + 92;
 public static final int SUB	= firstReservedWord + 93;
 public static final int TAB	= firstReservedWord + 94;
 public static final int TAN	= firstReservedWord + 95;
 public static final int TEXT	= firstReservedWord + 96;
 public static final int THEN	= firstReservedWord + 97;
 public static final int TO		= firstReservedWord + 98;
 public static final int TYPE	= firstReservedWord + 99;
 public static final int UNTIL	= firstReservedWord + 100;
 public static final int VAL	= firstReservedWord + 101;
 public static final int VTAB	= firstReservedWord + 102;
 public static final int WEND	= firstReservedWord + 103;
 public static final int WHILE	= firstReservedWord + 104;
/**
 * Must name the last word in the list, because numReservedWords and the end marker in startChar
 * are derived from it.
 */
public static final int lastReservedWord = WHILE;
/**
 * End marker for startChar: X, Y, Z and the slot after Z hold it, so those letters get empty
 * ranges and startChar[i + 1] stays in bounds when i is 25 for Z.
 */
public static final int afterLastReservedWord = lastReservedWord + 1;
/**
 * With the current list, 304 - 200 + 1 = 105.
 */
public static final int numReservedWords = lastReservedWord - firstReservedWord + 1;
// first reserved word for each letter A..Z, followed by the end marker
public static final int[] startChar = new int[] {
/*A-K*/	ABS, BREAK, CALL, DATA, ELSE, FN, GET, HEX, IF, KILL, KILL, 
/*L-R*/	LEFT, MID, NAME, ON, POP, READ, READ,
/*S-X*/	SEEK, TAB, UNTIL, VAL, WEND, afterLastReservedWord,
/*Y-Z*/ afterLastReservedWord, afterLastReservedWord, afterLastReservedWord
 };
/**
 * Spellings are in upper case with no type suffix, matching the upper-cased identifier text the
 * Scanner builds. Words must stay grouped by first letter because startChar gives each letter's
 * range; within a letter the search is linear, so order there does not affect lookup. A letter
 * with no words repeats the next letter's start: J and K both start at KILL, which gives J an
 * empty range.
 */
public static final String reservedWords[] = new String[] {
 "ABS",		//0
 "AND",		//1
 "AS",		//2
 "ASC",		//3
 "AT",		//4
 "ATAN",	//5
 "BREAK",	//6
 "BYREF",	//7
 "BYTE",	//8
 "BYVAL",	//9
 "CALL",	//10
 "CASE",	//11
 "CDBL",	//12
 "CHDIR",	//13
 "CHR",		//14
 "CINT",	//15
 "CLEAR",	//16
 "CLNG",	//17
 "CLOSE",	//18
 "CONT",	//19
 "COS",		//20
 "CSRLIN",	//21
 "CSNG",	//22
 "CURDIR",	//23
 "DATA",	//24
 "DEF",		//25	
 "DIM",		//26
 "DIR",		//27
 "DISPOSE",	//28
 "DO",		//29
 "DOUBLE",	//30
 "ELSE",	//31
 "END",		//32
 "EOF",		//33
 "ERROR",	//34
 "EXP",		//35
 "FN",		//36
 "FOR",		//37
 "FRE",		//38
 "FUNCTION",//39
 "GET",		//40
 "GOSUB",	//41
 "GOTO",	//42
 "HEX",		//43
 "HOME",	//44
 "HTAB",	//45
 "IF",		//46
 "INPUT",	//47
 "INT",		//48
 "INTEGER",	//49
 "KILL",	//50
 "LEFT",	//51
 "LEN",		//52
 "LET",		//53
 "LINE",	//54
 "LOC",		//55
 "LOF",		//56
 "LOG",		//57
 "LONG",	//58
 "LOOP",	//59
 "MID",		//60
 "MKDIR",	//61
 "NAME",	//62
 "NEXT",	//63
 "NOT",		//64
 "NULL",	//65
 "ON",		//66
 "OPEN",	//67
 "OR",		//68
 "POP",		//69
 "POS",		//70
 "PRINT",	//71
 "PUT",		//72
 "READ",	//73
 "REM",		//74
 "RESTORE",	//75
 "RESUME",	//76
 "RETURN",	//77		
 "RIGHT",	//78
 "RMDIR",	//79
 "RND",		//80
 "SEEK",	//81
 "SELECT",	//82
 "SGN",		//83
 "SIN",		//84
 "SINGLE",	//85
 "SIZEOF",  //86
 "SPC",		//87
 "SQR",		//88
 "STEP",	//89
 "STOP",	//90
 "STR",		//91
 "STRING",	//92
 "SUB",		//93
 "TAB",		//94
 "TAN",		//95
 "TEXT",	//96
 "THEN",	//97
 "TO",		//98
 "TYPE",	//99
 "UNTIL",	//100
 "VAL",		//101
 "VTAB",	//102
 "WEND",	//103
 "WHILE"	//104
 };

/**
 * Only the initial capacity of the Scanner's identifier buffer; longer names still scan because
 * StringBuffer grows.
 */
public static final int maxWordSize = 15;
}
