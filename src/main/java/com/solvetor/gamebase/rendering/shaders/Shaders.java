/*
 * Builds the game's ten shader programs from GLSL sources in internal files and hands them out
 * through getters. initialise only builds programs whose field is still null, so it can be called
 * again after dispose to rebuild them. The source text is read through a static map shared by
 * every instance, so a vertex source used by several programs is read from disk only once. dispose
 * frees each program and clears its field.
 */
package com.solvetor.gamebase.rendering.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;

public class Shaders
{
	private ShaderProgram grayscaleShader;

	private ShaderProgram distanceField;

	private ShaderProgram distanceFieldGradient;

	private ShaderProgram multiplyAlpha;

	private ShaderProgram lightning;

	private ShaderProgram glow;

	private ShaderProgram white;

	private ShaderProgram blur;

	private ShaderProgram edge;

	private ShaderProgram alphaStencil;

	/**
	 * Keyed by internal path; static, so every instance of the class shares it.
	 */
	private static final HashMap<String, String> fileContent = new HashMap<>();

	public void initialise()
	{
		// Each field is filled only while null, so repeated calls build nothing twice and only
		// rebuild programs that dispose cleared.
		if(grayscaleShader == null)
		{
			// Most programs pair their own fragment source with the shared basic vertex source.
			grayscaleShader = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/grayscale.frag"));
		}

		if(distanceField == null)
		{
			// Both distance field programs use the distancefield vertex source, which the map
			// serves from memory on the second use.
			distanceField = createShader(getFileContent("shaders/distancefield.vert"), getFileContent("shaders/distancefield.frag"));
		}


		if(distanceFieldGradient == null)
		{
			distanceFieldGradient = createShader(getFileContent("shaders/distancefield.vert"), getFileContent("shaders/distancefieldGradient.frag"));
		}

		if(multiplyAlpha == null)
		{
			multiplyAlpha = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/multiplyAlpha.frag"));
		}

		if(lightning == null)
		{
			lightning = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/lightning.frag"));
		}

		if(glow == null)
		{
			glow = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/glow.frag"));
		}

		if(white == null)
		{
			white = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/white.frag"));
		}

		if(blur == null)
		{
			blur = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/blur.frag"));
		}

		if(edge == null)
		{
			edge = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/edge.frag"));
		}

		if(alphaStencil == null)
		{
			alphaStencil = createShader(getFileContent("shaders/basic.vert"), getFileContent("shaders/alpha-stencil.frag"));
		}
	}

	//reads an internal file once and caches its content; a missing file is cached as null
	private String getFileContent(String fileName)
	{
		String result = fileContent.get(fileName);

		if(result == null)
		{
			if(Gdx.files.internal(fileName).exists())
			{
				result = Gdx.files.internal(fileName).readString();
			}
			fileContent.put(fileName, result);
		}
		return result;
	}

	//returns null when either shader source is missing
	private ShaderProgram createShader(String vertShader, String fragShader)
	{
		if(vertShader != null && fragShader != null)
		{
			ShaderProgram shader = new ShaderProgram(vertShader, fragShader);
			// The log is written only when it holds text, and the program is returned whether or
			// not the log has text.
			if(!StringUtils.isNullOrEmpty(shader.getLog()))
			{
				Gdx.app.log("Shader", shader.getLog());
			}
			return shader;
		}
		return null;
	}

	public ShaderProgram getBlur()
	{
		return blur;
	}

	public void dispose()
	{
		// Each field is assigned the helper's null result, so a later initialise rebuilds that
		// program.
		grayscaleShader = dispose(grayscaleShader);
		distanceField = dispose(distanceField);
		distanceFieldGradient = dispose(distanceFieldGradient);
		multiplyAlpha = dispose(multiplyAlpha);
		lightning = dispose(lightning);
		glow = dispose(glow);
		white = dispose(white);
		blur = dispose(blur);
		edge = dispose(edge);
		alphaStencil = dispose(alphaStencil);
	}

	/**
	 * Returns null so that callers can free a program and clear its field in one assignment; a
	 * null argument is simply skipped.
	 */
	private ShaderProgram dispose(ShaderProgram shader)
	{
		if(shader != null)
		{
			shader.dispose();
		}
		return null;
	}

	public ShaderProgram getGrayscaleShader()
	{
		return grayscaleShader;
	}

	public ShaderProgram getDistanceField()
	{
		return distanceField;
	}

	public ShaderProgram getDistanceFieldGradient()
	{
		return distanceFieldGradient;
	}

	public ShaderProgram getMultiplyAlpha()
	{
		return multiplyAlpha;
	}

	public ShaderProgram getLightning()
	{
		return lightning;
	}

	public ShaderProgram getGlow()
	{
		return glow;
	}

	public ShaderProgram getWhite()
	{
		return white;
	}

	public ShaderProgram getEdge()
	{
		return edge;
	}

	public ShaderProgram getAlphaStencil()
	{
		return alphaStencil;
	}
}
