/*
 * Loads the gameplay.xml asset and fills game-wide data as SAX events arrive. Each level element
 * starts a new Level sized from its numOfGames attribute, and its row, col and difficulity
 * children are filled in as they end. When the next level starts, the finished Level is committed
 * through setMeToOneGame if the game_stages preference exists, or through setLevel otherwise.
 * Stage and multiplayer elements write their unlock thresholds straight into the Game singleton,
 * whose stages list must already hold an entry for each index.
 */
package com.norbetro.parsers;

import android.content.Context;

import com.norbetro.helpers.PreferencesManager;
import com.norbetro.models.Game;
import com.norbetro.models.Level;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class GameParser extends DefaultHandler
{
    StringBuffer currentValue = null;
    Context context;
    int levelsCounter;

    /**
     * The Level being built; it is null until the first level element, so a row, col or
     * difficulity ending before any level throws NullPointerException.
     */
    public Level currentLevel;

    public GameParser(Context context)
    {
        this.context = context;

        levelsCounter = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        currentValue = new StringBuffer();

        int attributesCount = attributes.getLength();

        if (localName.equals("level"))
        {
            // Store the previous level before starting a new one
            if (currentLevel != null)
            {
                if (PreferencesManager.getInstance(context).isContain("game_stages"))
                {
                    currentLevel.setMeToOneGame();
                }
                else
                {
                    currentLevel.setLevel();
                }
            }

            currentLevel = new Level();

            for (int i = 0; i < attributesCount; i++)
            {
                String attributeQname = attributes.getQName(i);

                if (attributeQname.equals("numOfGames"))
                {
                    currentLevel.setLevels(Integer.valueOf(attributes.getValue(i)));
                }
            }
        }
        else if (localName.equals("stage"))
        {
            // This stays 0 unless an index attribute is read before unlock. In that case unlock
            // calls stages.get(-1), which throws, so index must precede unlock in the attribute
            // list.
            int index = 0;

            for (int i = 0; i < attributesCount; i++)
            {
                String attributeQname = attributes.getQName(i);

                if (attributeQname.equals("index"))
                {
                    index = Integer.valueOf(attributes.getValue(i));
                }
                else if (attributeQname.equals("unlock"))
                {
                    // Stage indexes in the XML are 1-based
                    int unlockCount = Integer.valueOf(attributes.getValue(i));
                    Game.getInstance().stages.get(index - 1).setNeedToUnlock(unlockCount);
                    // A stage is locked when its threshold exceeds the stars earned: with STARS at
                    // 25, unlock 30 locks it, while unlock 25 leaves it open.
                    Game.getInstance().stages.get(index - 1).setIsLocked(unlockCount > Game.getInstance().STARS);
                }
            }
        }
        else if (localName.equals("multiplayer"))
        {
            for (int i = 0; i < attributesCount; i++)
            {
                String attributeQname = attributes.getQName(i);

                if (attributeQname.equals("unlock"))
                {
                    Game.getInstance().multiplayer.setNeedToUnlock(Integer.valueOf(attributes.getValue(i)));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.equals("row"))
        {
            currentLevel.setRow(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("col"))
        {
            currentLevel.setCol(Integer.valueOf(currentValue.toString()));
        }
        else if (localName.equalsIgnoreCase("difficulity"))
        {
            // The tag is matched as spelled, difficulity. Its value is parsed as a Float, so text
            // such as 0.5 is accepted.
            currentLevel.setDifficulty(Float.valueOf(currentValue.toString()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        currentValue.append(ch, start, length);
    }

    public void loadGame() throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        Parser parser = saxParser.getParser();
        ParserAdapter paResult = new ParserAdapter(parser);
        paResult.setContentHandler(this);

        // Try-with-resources closes the asset stream even when parsing throws.
        try (InputStream stream = context.getResources().getAssets().open("gameplay.xml"))
        {
            InputSource inputSource = new InputSource(stream);
            inputSource.setEncoding("UTF-8");

            paResult.parse(inputSource);
        }
    }
}
