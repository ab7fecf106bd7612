/*
 * Loads the settings.xml asset and stores each element's text in the Settings singleton under the
 * element's local name. Start tags clear the text buffer, characters fill it, and each end tag
 * other than settings writes the buffered text with putValue.
 */
package com.norbetro.parsers;

import android.content.Context;

import com.norbetro.models.Settings;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler
{
    StringBuffer currentValue = null;
    Context context;

    public SettingsParser(Context context)
    {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        currentValue = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Every element except one named settings is stored, keyed by its local name. Its value is
        // the raw, untrimmed text, with no type conversion.
        if (!localName.equals("settings"))
        {
            Settings.getInstance(context).putValue(localName, currentValue.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        currentValue.append(ch, start, length);
    }

    public void loadSettings() throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        Parser parser = saxParser.getParser();
        ParserAdapter paResult = new ParserAdapter(parser);
        paResult.setContentHandler(this);

        // Try-with-resources closes the stream whether or not parsing succeeds.
        try (InputStream stream = context.getResources().getAssets().open("settings.xml"))
        {
            InputSource inputSource = new InputSource(stream);
            inputSource.setEncoding("UTF-8");

            paResult.parse(inputSource);
        }
    }
}
