/*
 * Parses one stage record from an XML string into a Stage, using the same SAX flow as the
 * game-record parser. The start tag clears the buffer, characters collect the text, and the end
 * tag assigns it to a field of the shared stage, which loadStage returns.
 */
package com.norbetro.parsers.GameComponentsParsers;

import android.content.Context;

import com.norbetro.models.Stage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class StageParser extends DefaultHandler
{
    StringBuffer currentValue = null;
    Context context;
    Stage stage;

    public StageParser(Context context)
    {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        currentValue = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        // The index tag creates the Stage, so it must come before isLocked and needToUnlock;
        // otherwise those setters run on null and throw NullPointerException.
        if (localName.equals("index"))
        {
            stage = new Stage();
            stage.setIndex(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("isLocked"))
        {
            // True only for the exact text YES.
            stage.setIsLocked(currentValue.toString().equals("YES"));
        }
        else if (localName.equalsIgnoreCase("needToUnlock"))
        {
            // The untrimmed text goes straight to Integer.valueOf, so whitespace or empty content
            // throws NumberFormatException.
            stage.setNeedToUnlock(Integer.valueOf(currentValue.toString()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        currentValue.append(ch, start, length);
    }

    public Stage loadStage(String xml) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        Parser parser = saxParser.getParser();
        ParserAdapter paResult = new ParserAdapter(parser);
        paResult.setContentHandler(this);

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        InputSource source = new InputSource(inputStream);

        source.setEncoding("UTF-8");

        paResult.parse(source);

        // Null unless an index element has ended on this instance.
        return stage;
    }
}
