/*
 * Turns SAX events from a property list XML stream into calls on NSDictionary objects held on a
 * stack, starting with the dictionary passed in. Element text is collected between tags and handed
 * on when the element ends, as a key, a boolean, an int, a float or a string. A nested dict
 * element pushes a new dictionary, which is popped when it closes and added as data to the one
 * beneath it.
 */
package com.hg.android.CoreTypes;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class DictionaryXmlHandler extends DefaultHandler
{
    Stack<NSDictionary> dictStack;
    
    String text;
    
    public DictionaryXmlHandler(NSDictionary dictionary)
    {
        super();
        dictStack = new Stack<NSDictionary>();
        dictStack.push( dictionary );
    }
    
    @Override
    public void characters(char[] ch, int start, int length) 
    {
        String s = new String( ch, start, length );
        // The parser may deliver one element's text in several calls, so chunks are appended to
        // the value that startElement reset.
        text += s;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) 
    {
        text = "";
        
        if( localName.equalsIgnoreCase( "dict") )
        {
            // addDictionary returns the receiver itself while it has no data yet, which is the
            // case for the root built for parsing, so the first dict fills the root in place.
            NSDictionary newDict = dictStack.peek().addDictionary();
            // Only a distinct new dictionary is pushed, so the root is on the stack once and its
            // end tag leaves the stack empty.
            if( dictStack.empty() || newDict != dictStack.peek() )
            {
                dictStack.push( newDict );
            }
        }
        else if( localName.equalsIgnoreCase( "key" ) )
        {
            // begin key-value-pair
        }
        else if( localName.equalsIgnoreCase( "array" ) )
        {
            dictStack.peek().addArray();
        }
        else
        {
            // begin simple value (string, int, float, ...)
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) 
    {
        if( localName.equalsIgnoreCase( "dict") )
        {
            // end element
            NSDictionary d = dictStack.pop();
            // A nested dictionary goes to its parent under the parent's current key or into its
            // open array; the root has nothing beneath it.
            if( !dictStack.isEmpty() )
            {
                dictStack.peek().addData( d );
            }
        }
        else if( localName.equalsIgnoreCase( "key" ) )
        {
            dictStack.peek().addKey( text );
            // key done
        }
        else if( localName.equalsIgnoreCase( "array" ) )
        {
            dictStack.peek().closeArray();
        }
        else
        {
            // other value done
            if( localName.equalsIgnoreCase( "true") )
            {
                if( dictStack.isEmpty() )
                    return;
                
                dictStack.peek().addData( Boolean.TRUE );
            }
            else if( localName.equalsIgnoreCase( "false") )
            {
                if( dictStack.isEmpty() )
                    return;
                
                dictStack.peek().addData( Boolean.FALSE );
            }
            else if( localName.equalsIgnoreCase( "integer") )
            {
                if( dictStack.isEmpty() )
                    return;
                
                // Text such as "42" becomes Integer 42; text that is not a number throws
                // NumberFormatException out of the handler.
                dictStack.peek().addData( Integer.parseInt( text ) );
            }
            else if( localName.equalsIgnoreCase( "real") )
            {
                if( dictStack.isEmpty() )
                    return;
                
                dictStack.peek().addData( Float.parseFloat( text ) );
            }
            else
            {
                // The plist wrapper ends after the root dict was popped, so the stack is empty and
                // this return skips it.
                if( dictStack.isEmpty() )
                    return;
                
                dictStack.peek().addData( text );
            }
        }
    }
}
