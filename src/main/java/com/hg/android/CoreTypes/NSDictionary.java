package com.hg.android.CoreTypes;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NSDictionary
{
    Hashtable<String, Object> mData;
    
 
    public NSDictionary()
    {
        mData = new Hashtable<String, Object>();
    }
    
    public NSDictionary( Hashtable<String, Object> data )
    {
        mData = data;
    }

    /**
     * Reads an Dictionary object from a property list XML file in the assets folder.
     * @param c the Context to use
     * @param fileName the name of the Property List asset
     * @return the dictionary, or null if the file could not be read or parsed
     */
    public static NSDictionary dictionaryWithAsset(Context c, String fileName)
    {
        InputStream in = null;

        // Starts with no map so the parser's first <dict> fills this object in place through
        // addDictionary() instead of nesting a new one.
        NSDictionary dictionary = new NSDictionary( null );

        try
        {
            AssetManager assets = c.getAssets();
            in = assets.open(fileName, AssetManager.ACCESS_BUFFER);
            try
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                configure( parserFactory );
                
                SAXParser parser = parserFactory.newSAXParser();
                DictionaryXmlHandler xmlHandler = new DictionaryXmlHandler( dictionary );
                parser.parse( in, xmlHandler );
            }
            catch (Exception e)
            {
                Log.e( "Dict", "Error", e );
                return null;
            }
        } 
        catch (Exception e) 
        {
            // Only reached when the asset cannot be opened; a parse failure is logged and returned
            // by the inner catch.
            Log.e( "Util", "dictionaryWithContentsOfFile() failed for file: " + fileName, e );
            return null;
        } 
        finally 
        {
            try 
            {
                // If open() threw, in is still null here and the NullPointerException is swallowed
                // by the catch below.
                in.close();
            } 
            catch (Exception e) { /* ignore */ }
        }

        return dictionary;
    }
    
    /**
     * Reads an Dictionary object from a property list XML file.
     * @param c the Context to use
     * @param resId the resource ID of the Property List XML file
     * @return the dictionary
     */
    public static NSDictionary dictionaryWithContentsOfFile(Context c, int resId)
    {
        // Unlike the other loaders, a parse failure still returns this dictionary, possibly with
        // null data or only the entries read before the error.
        NSDictionary dictionary = new NSDictionary( null );
        InputStream in = c.getResources().openRawResource(resId);

        try
        {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            configure( parserFactory );
            SAXParser parser = parserFactory.newSAXParser();
            DictionaryXmlHandler xmlHandler = new DictionaryXmlHandler( dictionary );
            parser.parse( in, xmlHandler );
        }
        catch (Exception e) 
        {
            Log.e( "Dict", "Error", e );
        }

        return dictionary;
    }

    /**
     * Reads an Dictionary object from a property list XML file.
     * @param c the Context to use
     * @param fileName the name of the file to read in the app's storage
     * @return the dictionary, or null if the file could not be read or parsed
     */
    public static NSDictionary dictionaryWithContentsOfFile(Context c, String fileName)
    {
        FileInputStream in = null;

        // Same in-place root scheme as dictionaryWithAsset: data stays null until the first <dict>
        // is seen.
        NSDictionary dictionary = new NSDictionary( null );

        try 
        {
            in = c.openFileInput(fileName);
            
            try
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                configure( parserFactory );
                SAXParser parser = parserFactory.newSAXParser();
                DictionaryXmlHandler xmlHandler = new DictionaryXmlHandler( dictionary );
                parser.parse( in, xmlHandler );
            }
            catch (Exception e)
            {
                Log.e( "Dict", "Error", e );
                return null;
            }
            
        } 
        catch (Exception e) 
        {
            Log.e( "Util", "dictionaryWithContentsOfFile() failed for file: " + fileName, e );
            return null;
        } 
        finally 
        {
            try 
            {
                // If openFileInput() threw, in is null and the resulting exception is ignored.
                in.close();
            } 
            catch (Exception e) { /* ignore */ }
        }

        return dictionary;
    }

    /**
     * The handler reads element names as localName, which a SAX parser fills only when it is
     * namespace aware; a plist's DTD is not fetched where the parser recognises that feature.
     */
    private static void configure(SAXParserFactory parserFactory) throws Exception
    {
        parserFactory.setNamespaceAware( true );
        try
        {
            parserFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch (Exception e) { /* feature not recognised by this parser */ }
    }

    /**
     * Closes the caller's stream in every case, including when parsing fails and null is returned.
     */
    public static NSDictionary dictionaryWithInputStream(Context c, InputStream in)
    {
        NSDictionary dictionary = new NSDictionary( null );

        try 
        {
            try
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                configure( parserFactory );
                SAXParser parser = parserFactory.newSAXParser();
                DictionaryXmlHandler xmlHandler = new DictionaryXmlHandler( dictionary );
                parser.parse( in, xmlHandler );
            }
            catch (Exception e)
            {
                Log.e( "Dict", "Error", e );
                return null;
            }
        } 
        catch (Exception e) 
        {
            Log.e( "Util", "dictionaryWithInputStream() failed!", e );
            return null;
        } 
        finally 
        {
            try 
            {
                in.close();
            } 
            catch (Exception e) { /* ignore */ }
        }

        return dictionary;
    }
    
    //-----------------------------------
    // GETTER / SETTER
    //-----------------------------------

    public boolean getBooleanValue(String key)
    {
        Object o = objectForKey( key );
        if (o == null)
            return false;
        
        // Anything other than "true" (case ignored) gives false, so a stored Integer 1 reads as
        // false.
        return Boolean.parseBoolean( o.toString() );
    }

    public float getFloatValue(String key)
    {
        Object o = objectForKey( key );
        if (o == null)
            return 0;
        
        // Throws NumberFormatException when the stored value's text is not a number; only a
        // missing key yields 0.
        return Float.parseFloat( o.toString() );
    }

    public int getIntValue(String key)
    {
        Object o = objectForKey( key );
        if (o == null)
            return 0;
        
        // Throws NumberFormatException for non-integer text, so a Float stored as 2.0 fails here.
        return Integer.parseInt( o.toString() );
    }

    public long getLongValue(String key)
    {
        Object o = objectForKey( key );
        if (o == null)
            return 0;
        
        return Long.parseLong( o.toString() );
    }

    public String getStringValue(String key)
    {
        Object o = objectForKey( key );
        if( o == null )
            return null;
        
        return o.toString();
    }

    public <T> T objectForKey(Class<T> c, String key)
    {
        Object o = objectForKey( key );
        // Returns null both for a missing key and for a value of another type.
        if( c.isInstance( o ) )
        {
            return c.cast( o );
        }
        return null;
    }

    public Object objectForKey(String key)
    {
        // Throws NullPointerException on a null key or if the map was never created.
        Object o = mData.get( key );
        return o;      
    }
    
    public void setObject(String key, Object o)
    {
        // Hashtable rejects null keys and values, so putting null throws NullPointerException.
        mData.put( key, o );      
    }
    
    //--------
    // WRITING
    //--------
    
    public synchronized void writeToFile(Context c, String path)
    {
        try
        {
            FileOutputStream out = c.openFileOutput(path, Context.MODE_PRIVATE);
            PrintStream pw = new PrintStream( out );
            // Indentation state lives on this object, so writes are synchronized and the prefix is
            // reset before each run.
            tabString = "";
            writeDictionary( this, pw );
            pw.close();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One tab per open <dict> or <array>; each writer appends a tab on entry and strips one on
     * exit, so they must stay paired.
     */
    private String tabString;
    
    private void writeDictionary( NSDictionary dict, PrintStream pw )
    {
        //open dict
        pw.println( tabString + "<dict>" );
        
        //add tab
        tabString += "\t";
        
        //add entries
        Set<String> keys = dict.getKeys();
        for( String k : keys )
        {
            //key
            pw.println( tabString + "<key>" + escapeXml( k ) + "</key>" );
            
            //object
            Object o = dict.objectForKey( k );
            writeDictValue( o, pw );
        }
        
        //remove tab
        tabString = tabString.substring( 1 );
        
        //close dict
        pw.println( tabString + "</dict>" );
    }
    
    @SuppressWarnings("unchecked")
    private void writeDictValue( Object o, PrintStream pw )
    {
        if( o instanceof NSDictionary )
        {
            writeDictionary( (NSDictionary) o, pw );
        }
        else if( o instanceof ArrayList<?> )
        {
            //open array
            pw.println( tabString + "<array>" );
            
            //add tab
            tabString += "\t";
            // Entries are written in list order; nested lists recurse through writeDictValue with
            // their own tab level.
            for( Object i : (ArrayList<Object>) o )
            {
                if( i instanceof NSDictionary )
                {
                    writeDictionary( (NSDictionary) i, pw );
                }
                else
                {
                    writeDictValue( i, pw );
                }
            }
            //remove tab
            tabString = tabString.substring( 1 );
            
            //close array
            pw.println( tabString + "</array>" );
        }
        else if( o instanceof String )
        {
            //string
            pw.println( tabString + "<string>" + escapeXml( (String) o ) + "</string>" );
        }
        else if( o instanceof Integer )
        {
            //integer
            pw.println( tabString + "<integer>" + ((Integer) o).intValue() + "</integer>" );
        }
        else if( o instanceof Float )
        {
            //float
            pw.println( tabString + "<real>" + ((Float) o).floatValue() + "</real>" );
        }
        else if( o instanceof Long )
        {
            //long
            pw.println( tabString + "<date>" + ((Long) o).longValue() + "</date>" );
        }
        else if( o instanceof Boolean )
        {
            //boolean
            if( ((Boolean) o).booleanValue() )
            {
                pw.println( tabString + "<true/>" );
            }
            else
            {
                pw.println( tabString + "<false/>" );
            }
        }
        else
        {
            //unknown object
            pw.println( tabString + "<value>" + o + "</value>" );
        }
    }

    private static String escapeXml( String s )
    {
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }
        
    
    //--------
    // KEYS
    //--------
    
    public Set<String> getKeys()
    {
        // This is the live key view; changing the map while iterating over it throws.
        return mData.keySet();
    }

    public boolean hasKey(String key)
    {
        return mData.containsKey( key );
    }
    
    //----------
    // ADD
    //----------

    private ArrayList<Object> currentArray;

    private ArrayList<ArrayList<Object>> parentArrays = new ArrayList<ArrayList<Object>>();
    
    private String currentKey;
    
    /**
     * Called for each <dict> element; returning this tells the handler not to push a new level for
     * the root.
     */
    public NSDictionary addDictionary()
    {
        // the root dictionary created for parsing has no data yet and is filled in place
        if( mData == null )
        {
            mData = new Hashtable<String, Object>();
            return this;
        }
        return new NSDictionary();
    }
    
    public void addEntriesFromDictionary( NSDictionary dict )
    {
        for( String k : dict.getKeys() )
        {
            setObject( k, dict.objectForKey( k ) );
        }
    }
    
    public void addKey( String key )
    {
        currentKey = key;
    }
    
    /**
     * Inside an open array the value is appended; otherwise it is stored under the last key given
     * by addKey.
     */
    public void addData( Object o )
    {
        if( currentArray != null )
        {
            currentArray.add( o );
        }
        else
        {
            mData.put( currentKey, o );
        }
    }
    
    /**
     * An array nested directly inside another array is kept open until it closes, then appended
     * to the enclosing array.
     */
    public void addArray()
    {
        if( currentArray != null )
        {
            parentArrays.add( currentArray );
        }
        currentArray = new ArrayList<Object>();
    }
    
    public void closeArray()
    {
        if( !parentArrays.isEmpty() )
        {
            ArrayList<Object> parent = parentArrays.remove( parentArrays.size() - 1 );
            parent.add( currentArray );
            currentArray = parent;
            return;
        }
        // An outermost array is stored under the key active when it closed; the caller must have
        // set it with addKey first.
        mData.put( currentKey, currentArray );
        currentArray = null;
    }
    
}
