/*
 * Parses one saved game record from an XML string into a OneGame through SAX callbacks.
 * loadOneGame runs a SAX1 parser wrapped in a ParserAdapter, with this object as the content
 * handler. startElement clears the text buffer, characters fills it, and endElement copies the
 * text into the matching field of the shared oneGame, which loadOneGame returns.
 */
package com.norbetro.parsers.GameComponentsParsers;

import android.content.Context;

import com.norbetro.models.OneGame;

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

public class OneGameParser extends DefaultHandler
{
    StringBuffer currentValue = null;
    Context context;
    OneGame oneGame;

    public OneGameParser(Context context)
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
        // isLocked is matched case-sensitively and is the only tag that creates the OneGame, so it
        // must come before every field tag; otherwise those setters hit a null oneGame and throw
        // NullPointerException.
        if (localName.equals("isLocked"))
        {
            oneGame = new OneGame();
            // Only the exact text YES gives true; lowercase, blank or padded text all give false.
            oneGame.setIsLocked(currentValue.toString().equals("YES"));
        }
        else if (localName.equalsIgnoreCase("bestTimeInMilliSeconds"))
        {
            // Integer.valueOf takes the raw buffered text, so padding or an empty value throws
            // NumberFormatException and aborts the parse.
            oneGame.setBestTimeInMilliSeconds(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("numOfMoves"))
        {
            oneGame.setNumOfMoves(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("starsEarned"))
        {
            oneGame.setStarsEarned(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("levelPast"))
        {
            oneGame.setLevelPast(currentValue.toString().equals("YES"));
        }
        else if (localName.equalsIgnoreCase("solvedGameMovesLeft"))
        {
            oneGame.setSolvedGameMovesLeft(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("solvedGameTimeLeft"))
        {
            oneGame.setSolvedGameTimeLeft(Long.valueOf(currentValue.toString()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        currentValue.append(ch, start, length);
    }

    public OneGame loadOneGame(String xml) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        Parser parser = saxParser.getParser();
        ParserAdapter paResult = new ParserAdapter(parser);
        paResult.setContentHandler(this);

        // Encoding the string to UTF-8 bytes and declaring UTF-8 on the source keep both sides on
        // the same charset.
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        InputSource source = new InputSource(inputStream);

        source.setEncoding("UTF-8");

        paResult.parse(source);

        // Null unless an isLocked element has ended on this instance.
        return oneGame;
    }
}
