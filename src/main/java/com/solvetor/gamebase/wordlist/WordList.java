package com.solvetor.gamebase.wordlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.trie.ByteTrie;
import com.solvetor.gamebase.wordlist.languages.LanguageSettings;
import com.solvetor.gamebase.wordlist.languages.Languages;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.global.GlobalRand;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/** Stores the word list for a set language. The language can be changed */
public class WordList {

	private static final int AVERAGE_SCORE_PER_LETTER = 30;
	
	// Added to each letter occurrence when the scores are calculated
	private static final int SCORE_FREQUENCY_ADJUSTMENT = 15;
	
	public static final int MIN_WORD_LENGTH = 2;
	public static final int MAX_WORD_LENGTH = 15;

	/** A Map that contains the character as the key, and the byte value used to represent it internally as the value */ 
	private IntMap<Byte> characterMap;
	
	/** Stores all the legal words of a given language */
	private ByteTrie trie;
	
	/** Contains all the letters, to the correct frequency, of the language */
	public char[] charList;
	
	/** Contains the score of each character in the alphabet, in alphabet order. Based on how common each letter is in the language */
	private int[] scoreArray;
	
	/** Contains the grade of each character in the alphabet, in alphabet order. Grade range is between 0 and 3 */
	private int[] gradeArray;
	
	/** A list of all the settings of the languages that are known to the game */
	private final ObjectMap<String, LanguageSettings> languageSettings = Languages.setUpLanguages();
	
	/**The language settings of the current language */
	private LanguageSettings currentSettings;
	
	private boolean loading = false;
	
	
	private static boolean isVowel( String languageCode, Character letter ) {
		switch( languageCode ) {
		case "ru": // Russian
			return (letter.equals( '\u0410' ) || letter.equals( '\u0415' ) || letter.equals( '\u0418' ) || letter.equals( '\u041e' ) || letter.equals( '\u0423' ) || letter.equals( '\u042b' ) || letter.equals( '\u042e' ) || letter.equals( '\u042f' ));
			
		case "da": // Danish
		case "nl": // Dutch
		case "fi": // Finnish
		case "fr": // French
		case "de": // German
		case "it": // Italian
		case "pt": // Portuguese
		case "es": // Spanish
		case "en": // English
		default:
			return (letter.equals( 'A' ) || letter.equals( 'E' ) || letter.equals( 'I' ) || letter.equals( 'O' ) || letter.equals( 'U' ));
		}
	}

	/** Returns the target word if it matches the given word, where blanks match any letter. Otherwise returns null */
	public static String compareTargetWord( String currentFrameWord, String targetWord ) {
		if( currentFrameWord != null && targetWord != null ) {
			// compareIgnoreBlanks indexes the current word by the target's length, so the lengths
			// must match first.
			if( currentFrameWord.length() != targetWord.length() ) {
				return null;
			}
			return compareIgnoreBlanks( targetWord, currentFrameWord ) ? targetWord : null;
		}
		return null;
	}
	
	/** Returns true if the current word matches the target word at every position. Blanks in the current word match any letter */
	private static boolean compareIgnoreBlanks( String targetWord, String currentWord ){
		for( int i = 0, length = targetWord.length(); i < length; i++ ) {
			char characterToContain = targetWord.charAt( i );
			char characterActual = currentWord.charAt( i );
			// Only a space in the current word acts as a wildcard. A space in the target is
			// compared literally.
			if( characterActual != ' ' ) {
				if( characterToContain != characterActual ) {
					return false;
				}
			}
		}
		return true;	
	}

    /** Shuffles the arrays provided */
	private static void shuffleArray( char[] array ){
        for( int firstNumber = 0; firstNumber < array.length; firstNumber++ ){
            int secondNumber = GlobalRand.nextInt( array.length );
            char temp = array[ firstNumber ];
            array[ firstNumber ] = array[ secondNumber ];
            array[ secondNumber ] = temp;
        }
    }
	
	/** Returns the file handle to the dictionary named as the language passed */
	private static FileHandle getWebDictionaryFileHandle( String language ){
		return Gdx.files.internal( "wordlist/" + language + ".dat" );
	}
	
	/** Returns true if a dictionary file already exists for the given language */
	public static boolean webDictionaryFileExists( String language ){
		return getWebDictionaryFileHandle( language ).exists();
	}
	
	
	public ByteTrie getTrie() {
		return trie;
	}
	
	public LanguageSettings getCurrentSettings() {
		return currentSettings;
	}
	
	public boolean isValidLanguage( String languageCode ) {
		return languageCode != null && languageSettings.containsKey( languageCode.toLowerCase() );
	}
	
	
	private void loadWordListThreaded( final String language ) {
		loading = true;
		// On WebGL the dictionary loads on the calling thread. Elsewhere it loads in the
		// background, and loading is cleared there.
		if( GdxUtils.isWebGl() ) {
			loadWebDictionary(  language );
			loading = false;
		} else {
			GwtHelper.get().runThreaded( new Runnable() {

				@Override
				public void run() {
					createWordList( language );
					loading = false;
					// Rendering is requested so the finished load shows even when nothing else
					// triggers a frame.
					GdxUtils.requestRendering();
				}
				
			}, "loadWordListThreaded", true, false );
		}
	}
	
	private void setLanguage( String language ) {
		this.currentSettings = languageSettings.get( language );
		// Clearing the trie makes isLoaded false until a new trie is built for this language.
		this.trie = null;
		
		// An unknown language falls back to English settings.
		if( currentSettings == null ) {
			this.currentSettings = languageSettings.get( "en" );
		}
		createCharacterMap();
		populateCharList( true );
		setScores();
	}
	
	private void setScores() {
		int totalFrequencies = 0;
		for( int i = 0; i < this.currentSettings.letterOccurrence.length; i++ ) {
			totalFrequencies += this.currentSettings.letterOccurrence[ i ] + SCORE_FREQUENCY_ADJUSTMENT;
		}
		//The scoreArray will be output according to it's frequency in the language. More common letters are reduced 
		this.scoreArray = new int[ currentSettings.letterOccurrence.length ];
		// Worked example: if the occurrences plus 15 each sum to 520 over 26 letters, a letter
		// seen 5 times scores 520*30/26/20/5 = 6, and one seen 25 times scores 3. Rarer letters
		// score more.
		final int scorePerLetter = totalFrequencies * AVERAGE_SCORE_PER_LETTER;
		for( int i = 0; i < this.currentSettings.letterOccurrence.length; i++ ) {
			scoreArray[ i ] = Math.round( (float)scorePerLetter / scoreArray.length / (currentSettings.letterOccurrence[ i ] + SCORE_FREQUENCY_ADJUSTMENT) / 5f );
		}
		setGrades();
	}
	
	private void setGrades() {
		this.gradeArray = new int[ currentSettings.letterOccurrence.length ];
		// characterMap must already match the current alphabet, because grades are stored by each
		// letter's byte index.
		Array<LetterFrequency> letterFrequencies = getSortedLetterFrequencies();
		//The grade (difficulty) of a letter is based on its frequency in the language
		float runningTotal = 0f;
		for( int i = 0; i < letterFrequencies.size; i++ ) {
			Character letter = letterFrequencies.get( i ).letter;
			Byte byteRepresentation = characterMap.get( letter );
			if( isVowel( currentSettings.languageCode, letter  ) ) {
				gradeArray[ byteRepresentation ] = 0;
			} else if( runningTotal < .7f ) {
				gradeArray[ byteRepresentation ] = 1;
			} else if( runningTotal < .95f ) {
				gradeArray[ byteRepresentation ] = 2;
			} else {
				gradeArray[ byteRepresentation ] = 3;
			}
			// charList.length is the sum of all occurrences, so populateCharList must run before
			// this. setLanguage keeps that order.
			runningTotal += (float)letterFrequencies.get( i ).frequency / charList.length;
		}
	}
	
	//Returns all the entries from the letter frequencies array sorted so the most common is first
	private Array<LetterFrequency> getSortedLetterFrequencies() {
		Array<LetterFrequency> array = new Array<LetterFrequency>( true, this.currentSettings.letterOccurrence.length );
		for( int i = 0; i < this.currentSettings.letterOccurrence.length; i++ ) {
			array.add( new LetterFrequency( this.currentSettings.alphabet[ i ], this.currentSettings.letterOccurrence[ i ] ) );
		}
		array.sort( new Comparator<LetterFrequency>(){

			@Override
			public int compare( LetterFrequency first, LetterFrequency second ) {
				// Subtracting is enough here because occurrence counts are small, non-negative
				// ints. Ties keep their alphabet order, since Array.sort is stable.
				return second.frequency - first.frequency;
			}
			
		} );
		return array;
	}
	
	/** Returns true if the word list is being loaded in a thread */
	public boolean isLoading() {
		return loading;
	}
	
	
	/** Creates the word list by reading the file and inserting into the bytetrie */
	private void createWordList( String language ) {
		
		String fileName = getDictionaryFileName( language );
		
		FileHandle filehandle = GwtHelper.get().localFile( fileName );
		
		// Without this language's dictionary the English one is used, read and stored as English
		if( !filehandle.exists() ) {
			language = "en";
			fileName = getDictionaryFileName( language );
			filehandle = GwtHelper.get().localFile( fileName );
		}
		
		// Copy English dictionary to local storage if it doesn't exist
		if( !filehandle.exists() ) {
			Gdx.files.internal( "en.zip" ).copyTo( filehandle );
			// The handle is fetched again after the copy so that exists() reflects the new file.
			filehandle = GwtHelper.get().localFile( fileName );
		}
		
		if( filehandle.exists() ) {
			loadDictionary( language, filehandle, true );
		}
		
	}
	
	public String getDictionaryFileName( String language ) {
		// Use the language's .zip if the language is known
		if( this.isValidLanguage( language ) ) {
			// Language keys are lower case, matching the check in isValidLanguage.
			language = language.toLowerCase();
			return "wordlist/" + language + ".zip";
		}
		else {
			return "wordlist/en.zip"; // Load English backup
		}
	}	
	
	private void loadDictionary( String language, FileHandle filehandle, boolean isZip ) {
		if( !filehandle.exists() ) {
			return;
		}
		
		try {
			// setLanguage rebuilds the character map, charList and scores before the trie is built
			// from characterMap.
			setLanguage( language );
			createCharacterMap();
			
			byte[] file = null;
			if( isZip ) {
				file = GwtHelper.get().unzipFile( filehandle ).toByteArray();
			}
			else {
				file = filehandle.readBytes();
			}
			
			// The trie is assigned only after parsing succeeds. If anything here throws, it is
			// logged and trie stays null, so isLoaded stays false.
			this.trie = new ByteTrie( file, currentSettings.alphabet, characterMap );
			setScores(); 
		}
		catch( Exception e ) {
			ErrorHandler.logError( e, true );
		}
	}
	
	/** Creates the character map from the alphabet of the current language */
	private void createCharacterMap() {
		characterMap = new IntMap<Byte>( currentSettings.alphabet.length );
		// The counter is a byte, so an alphabet longer than 127 letters would wrap to negative
		// indexes, which the lookups below treat as non-letters.
		byte counter = 0;
		for( Character character: currentSettings.alphabet ) {
			characterMap.put( character, counter );
			counter++;
		}
	}
	
	/** Returns a word from the given string. Returns null if the word is not valid */
	public String getValidWord( String value ){
		if( StringUtils.isNullOrEmpty( value ) ) {
			return null;
		}
		final int length = value.length();
		// Out-of-range lengths skip the trie. When all words are valid, the input is still
		// accepted, with blanks written as 'X'.
		if( length >= MIN_WORD_LENGTH && length <= MAX_WORD_LENGTH ) { 
			String word = trie.getWord( value );
			// A word missing from the trie is accepted only when all words are valid.
			if( word == null && CommonSettings.allWordsValid() ) {
				word = value.replace( ' ', 'X' );
			}
			return word;
		} else {
			if( CommonSettings.allWordsValid() ) {
				return value.replace( ' ', 'X');
			} else {
				return null;
			}
		}
	}
	
	/** Populates the charlist with all the characters of the alphabet, to the frequencies found in the given language */
	private void populateCharList( boolean force ){
		if( force  || this.charList == null ){
            final Array<Character> array = new Array<Character>();
            int index = 0;
            for( int i2 = 0; i2 < currentSettings.alphabet.length; i2++ ){
                int numberOfLetters = currentSettings.letterOccurrence[ i2 ];
                for( int i3 = 0; i3 < numberOfLetters; i3++ ){
                    array.add( currentSettings.alphabet[ i2 ] );
                }
            }
            this.charList = new char[ array.size ];
            for( int i2 = 0; i2 < charList.length; i2++ ){
                charList[ i2 ] = array.get( i2 );
            }
            
        }
    }
	
	/** Returns an array of random letters with no particular grade restrictions */
	public char[] getRandomLetterArray( int length ) {
		// charList is built only if it doesn't exist yet, so a loaded language's list is kept.
		this.populateCharList( false );
		char[] array = new char[ length ];
        for( int i = 0; i < array.length; i++ ){
            array[ i ] = this.getRandomCharacter( -1 );
        }
		return array;
	}
	
	/** Returns a shuffled copy of the charList, containing every letter to its frequency in the language */
	public char[] getRandomLetterArray() {
		this.populateCharList( false );
		char[] array = new char[ charList.length ];
		System.arraycopy( charList, 0, array, 0, charList.length );
		WordList.shuffleArray( array );
		return array;
	}
	
	/** Returns a random letter */
	public char getRandomCharacter() {
		return getRandomCharacter( -1 );
	}

	public char getRandomCharacter( int maxGrade ) {
		if( charList == null || charList.length == 0 ) {
			throw new GdxRuntimeException( "There are no letters in the charList. It's likely that no dictionary has been loaded." );
		}
		char character;
		do {
			character = charList[ GlobalRand.nextInt( charList.length ) ];
		} while( maxGrade > -1 && this.getGrade( character ) != maxGrade );
		return character;
	}
	
	
	/** Returns the score for a word. */
	public int getScore( String word ){
        int score = 0;
        for( char character: word.toCharArray() ){
            score += this.getScore( character );
        }
        return getScoreForWord( score, word.length() );
	}
	
	/** Returns the grade of the given character. The digits 1 to 4 stand for the grades 0 to 3 */
	public int getGrade( char character ){
		// The digits '1' to '4' map straight to grades 0 to 3, so they never reach characterMap.
		if( character >= '1' && character <= '4' ){
			return Integer.parseInt( Character.toString( character ) ) - 1;
		}
		Byte letterByte = characterMap.get( character );
		// Non-letters and negative indexes get grade 0 instead of failing.
		if( letterByte == null || letterByte < 0 ) {
			return 0;
		}
		return gradeArray[ letterByte ];
	}
	
	//score of every word is proportional to the square of it's length
	private static int getScoreForWord( int scoreWithoutSpecialLetters, int length ) {
		// Worked example: letter scores summing to 12 in a 3-letter word give 12 * 3 * 3 = 108.
		return scoreWithoutSpecialLetters * length * length;
	}

	public int getScore( char character ){
		Byte letterByte = characterMap.get( character );
		if( letterByte == null || letterByte < 0 ) {
			return 0;
		}else {
			return scoreArray[ letterByte ];
		}
	}

	/** Returns the score for a given byte */
	public int getScore( byte byteForLetter ) {
		if( byteForLetter < 0 ) {
			return 0;
		} else {
			try {
				return this.scoreArray[ byteForLetter ];
			}catch ( RuntimeException e ) {
				ErrorHandler.logError( e, false );
				return 0;
			}
		}
	}
	
	/** Passes the word search for the given prefix on to the trie, which adds the words found to the map */
	public void doWordSearch( byte[] prefix, int length, int startingPlace, int maxWordLength, ObjectIntMap<Byte> wordsFound ){
		trie.doWordSearch( prefix, length, startingPlace, maxWordLength, wordsFound );
	}
	
	public int getScore( byte[] prefix, byte letter, int length ){
        int score = 0;
        for( int i = 0; i < length; i++ ){
            score += this.getScore( prefix[ i ] );
        }
        // The prefix entries from 0 to length-1 are summed, then letter is added. The total is
        // multiplied by length squared, with length taken as passed.
        score += this.getScore( letter );
        return getScoreForWord( score, length );
	}

	public int getScore( byte[] prefix, int length ){
        int score = 0;
        for( int i = 0; i < length; i++ ){
            score += this.getScore( prefix[ i ] );
        }
        return getScoreForWord( score, length );
	}
	
	public boolean isLoaded() {
	     return this.trie != null && !this.loading;
	}
	
	/** Returns the created alphabet */
	public char[] getAlphabet(){
		return currentSettings.alphabet;
	}

	/** Returns true if this is a valid letter */
	public boolean isLetter( char letter ){
		Byte letterByte = characterMap.get( letter );
		if( letterByte == null || letterByte < 0 ) {
			return false;
		}
		return true;
	}
	
	/** Returns the byte for the given character, or -1 if it isn't a letter */
	public byte getByte( char character ) {
		Byte letterByte = characterMap.get( character );
		if( letterByte == null || letterByte < 0 ) {
			return -1;
		}
		else {
			return letterByte;
		}
	}
	
	/** Returns the character from the given byte */
	public char getCharacter( byte letter ) {
		// letter must be between 0 and alphabet.length - 1. There is no range check.
		return currentSettings.alphabet[ letter ];
	}
	
	public Array<String> getSupportedLanguages() {
		ObjectMap<String, String> languageCodes = new ObjectMap<String, String>();
		ArrayList<String> languages = new ArrayList<String>();
		Iterator<String> keys = languageSettings.keys().iterator();
		while( keys.hasNext() ) {
			String languageKey = keys.next();
			// Display names map back to codes so the list can be sorted by name but return codes.
			languageCodes.put( Languages.getLanguageName( languageKey ), languageKey );
			languages.add( Languages.getLanguageName( languageKey ) );
		}
		Collections.sort( languages );
		Array<String> languageCodesInArray = new Array<String>( true, 16 );
		
		for( String language: languages ) {
			languageCodesInArray.add( languageCodes.get( language ) );
		}
		
		return languageCodesInArray;
	}
	
	public String getLanguageName( String languageCode ) {
		// languageCode must be a known key. Unlike setLanguage, there is no English fallback here.
		return this.languageSettings.get( languageCode ).languageName;
	}

	/** Converts a word to bytes */
	public void wordToBytes( String word, byte[] wordAsBytes ) {
		// wordAsBytes must be at least as long as word. Characters that aren't letters are stored
		// as -1.
		for( int i = 0; i < word.length(); i++ ) {
			wordAsBytes[ i ] = getByte( word.charAt( i ) );
		}
	}
	
	/** Loads the web dictionary of the given language as the word list */
	public void loadWebDictionary( String language ){
		Gdx.app.log( "dictionary", "loading" );
		FileHandle file = WordList.getWebDictionaryFileHandle( language );
		Gdx.app.log( "dictionary", "file exists " + file.exists() );
		this.loadDictionary( language, file, false );
	}
	
	public int getMinWordLength() {
		return 3;
	}
	
	public boolean useBlanks() {
		return false;
	}
	
	public void loadDictionary( String language ){
		loadWordListThreaded( language );
	}
	
	public boolean isValidCharacter( String character ) {
		// The check accepts exactly one character that is in the current alphabet.
		return character != null && character.length() == 1 && this.characterMap.containsKey( character.charAt( 0 ) );
	}
	
	public int getGrade( String character ) {
		// character must not be empty. Only its first character is graded.
		return getGrade( character.charAt( 0 ) );
	}
}
