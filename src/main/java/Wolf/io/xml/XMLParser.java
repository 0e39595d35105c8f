package Wolf.io.xml;

import Wolf.utils.MyException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Purpose</b>:<br>
 *
 * Code for parsing Wolf pages.
 *
 */

public class XMLParser {

  /**
   * Adds debug messages
   */
  private static final int debugLevel = 0;

  private XMLTag main = new XMLTag("main");

  // the tokens
  private static final int t_eof     = -1;
  private static final int t_lt      = 0;
  private static final int t_ltSlash = 1;
  private static final int t_ltBang  = 2;
  private static final int t_gt      = 3;
  private static final int t_slash   = 4;
  private static final int t_eq      = 5;
  private static final int t_name    = 6;
  private static final int t_string  = 7;

  private char ch;
  private static final char eofCh = (char)-1;

  /**
   * Name is set only for t_name and t_string tokens.
   */
  private class Token {
    int kind;
    String name;
    Token (int k) {kind=k;}
  }

  /**
   * Whether the last token seen was a right angle bracket.  Affects scanning of attribute names.
   */
  private boolean lastWasGT = false;

  private int offset;
  private Token token;
  private String xmlString;

  /**
   * Creates a XMLParser object from a file.
   * @param file - file to be read
   */
  public XMLParser (File file) throws MyException, IOException {
    int length = 0;
    InputStream stream = new BufferedInputStream(new FileInputStream(file));
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    byte[] buffer = new byte[4098];

    // while we have bytes, add them to the byte buffer
    try {
    do {
      // Read returns -1 only at end of stream, so the loop ends there and a zero-length read just
      // repeats.
      length = stream.read(buffer,0,buffer.length);
      if (length>0)
        text.write(buffer,0,length);
    } while (length>=0);
    } finally {
      stream.close();
    }

    parse(text.toString("UTF-8"));
  }
  /**
   * Creates a XMLParser object from a string.
   * @param string - string of XML to be parsed
   */
  public XMLParser (String string) throws MyException {
    parse(string);
  }

  /**
   * Compiles a tag.
   * Uses boolean flags instead of breaks and un-labeled continues.
   * @param owner - tags to add to owner
   */
  private void compileTag (XMLTag owner)
  {
    boolean tagFound=false, valueFound=false, done = false;

    // keep going till eof or found a closing "</..."
    while (!done)
      switch (token.kind) {

      // The "</" is left unconsumed so the caller can match the closing tag.
      case t_eof:
      case t_ltSlash: done = true; break;

      case t_ltBang:
        // The comment scan stops on '>', which is consumed here.
        nextToken(); if (token.kind==t_gt) nextToken();
        tagFound = true;
        break;

      case t_name: case t_string:
        valueFound = true;
        owner.addValue(token.name);
        nextToken();
        break;

      case t_lt:
        {
          XMLTag tag;

          nextToken();
          if (token.kind==t_name) {
            tag = new XMLTag(token.name);
            nextToken();
          } else {
            // A nameless tag is still built and added to the owner.
            tag = new XMLTag(null);
            System.out.println("*** Error: Missing tag name at offset = "+offset);
            skip(t_gt);
          }

          // scan for attributes
          boolean attributesDone = false;
          while (!attributesDone) {
            switch (token.kind) {

            case t_eof:
              attributesDone = true;
              System.out.println("*** Error: Missing '>' for '<"+tag.getName()+"' tag at offset = "+offset);
              break;

            // The '/' case marks an empty tag such as "<br/>".
            case t_gt: case t_slash:
              attributesDone = true;
              break;

            case t_name:
              String name = token.name;
              nextToken();
              if (token.kind==t_eq) nextToken();
              else System.out.println("*** Error: Expected '=' at offset = "+offset);
              if (token.kind==t_string || token.kind==t_name) {
                tag.addAttribute(new XMLAttribute(name, token.name));
                nextToken();
              } else System.out.println("*** Error: Expected attribute value at offset = "+offset);
              break;

            default:
              System.out.println("*** Error: Expected attribute at offset = "+offset);
              skip (t_gt);
            }
          }

          if (token.kind==t_slash) { // nothing inside
            nextToken();
            if (token.kind==t_gt) {
              nextToken();
            }
          } else { // shift past '>'
            // The current token is '>' here, or end of input.
            nextToken();
            compileTag (tag); // compile contents if any
            // scan for a right side, we don't check that the right side contains the same name as the tag
            if (token.kind==t_ltSlash) {
              nextToken();
              if (token.kind==t_name) {
                // the result of comparing the terminator's name with the tag's name is not used
                token.name.equals(tag.getName());
                nextToken();
                if (token.kind==t_gt) nextToken(); else skip(t_gt);
              }
            }
          }
          owner.addTag (tag);
          tagFound = true;
        }
        break;

      // Stray tokens such as '>', '=' or '/' outside a tag are skipped.
      default: nextToken();
      }
  }

  /**
   * Returns the XMLTags.
   * @return a XMLTag
   */
  public XMLTag getTags() {
    return main;
  }

  // p r i v a t e

  /**
   * Checks whether a given character is a stop character.
   * @param ch - a character to check.
   * @return true if a stop character.
   */
  private boolean nameStopChar (char ch, boolean allowWhitespace) {
    return ch=='>' || ch=='=' || ch=='<' || (Character.isWhitespace(ch) && !allowWhitespace) || ch==eofCh
      || (ch=='/' && offset<xmlString.length() && xmlString.charAt(offset)=='>');
  }
  /**
   * Gets the next character scanned.
   * @return a character.
   */
  private char nextCh () {
    // Offset always points one past ch, so ch sits at offset-1.
    if (offset>=xmlString.length()) ch = eofCh;
    else ch=xmlString.charAt(offset++);
    return (ch);
  }
  /**
   * Gets the next token scanned.
   * @return a Token
   */
  private Token nextToken()
  {
    int startOffset;
    // advance past white space
    while (ch!=eofCh && Character.isWhitespace(ch)) nextCh();

    switch (ch)
      {
      case '<':
        // Both '<' and '/' are consumed, so the next token is the tag name.
        if (nextCh()=='/') {token = new Token(t_ltSlash); nextCh();}
        else if (ch=='!') {
          token = new Token(t_ltBang);
          // scan past comment
          nextCh(); while (ch!=eofCh && ch!='>') nextCh();
        } else token = new Token(t_lt);
        break;

      case '>': token = new Token(t_gt); nextCh(); break;
      case '/': token = new Token(t_slash); nextCh(); break;
      case '=': token = new Token(t_eq); nextCh(); break;

      case '"':
        token = new Token(t_string);
        // Offset is already past the opening quote; for "ab" starting at 0, startOffset is 1 and
        // the closing quote leaves offset at 4, giving substring(1,3) = "ab".
        startOffset = offset;
        nextCh();
        while (ch!=eofCh && ch!='"') nextCh();
        token.name = xmlString.substring(startOffset,offset-1);
        if (ch=='"') nextCh();
        break;

      case eofCh: token = new Token(t_eof); break;

      default:  // take up to white space as name
        token = new Token(t_name);
        // The first name character is ch, at offset-1.
        startOffset = offset-1;
        while (!nameStopChar (ch, lastWasGT)) nextCh();
        token.name = xmlString.substring(startOffset,offset-1);
        break;
      }

    // Only a '>' token enables whitespace-tolerant name scanning for the next token.
    lastWasGT = token.kind==t_gt;

    return token;
  }
  /**
   * Parses a string to build XMLTags.
   * @param string - String to parse
   */
  private void parse(String string) throws MyException {
    xmlString = string;
    offset = 0;

    // Primes ch and discards everything before the first '<'.
    nextCh();
    while (ch!=eofCh && ch!='<') nextCh();
    nextToken();
    // The input must begin with a tag or comment, otherwise MyException is thrown.
    if (token.kind==t_ltBang || token.kind==t_lt) compileTag(main); else throw new MyException (null,MyException.notHyperStudio);
  }
  /**
   * Skip to next tag.
   * @param kind - skip to this kind
   */
  private void skip(int kind) {
    while (token.kind!=kind && token.kind!=t_eof) nextToken();
  }
}
