/**
 * Builds a render Pipeline for a palette index by adding a fixed sequence of state objects, each
 * given a value and most a resource id. Each built case starts with a DepthState and a CullState
 * and ends with a TexEnvState that takes a primary and a secondary resource. Blend, flag and alpha
 * states vary in between. The order of the add calls is the order of the states in the pipeline.
 * Indexes without a case, such as 0 or 3, return an empty pipeline.
 */
public final class PipelineFactory {

	public static Pipeline buildPipeline(int paletteIndex) {
		Pipeline pipeline = new Pipeline();
		// The renderer's shared pass index is reset to 0 on every call, even for indexes that add
		// no states.
		GameContext.renderer.state.passIndex = 0;

		switch (paletteIndex) {
		// Four states: depth, cull, blend with value 3, and tex env with value 3.
		case 1: {
			DepthState depthState = new DepthState();
			depthState.setResource(7428, false);
			pipeline.add(depthState);

			CullState cullState = new CullState();
			cullState.setResource(7425, false);
			pipeline.add(cullState);

			BlendState blendState = new BlendState();
			blendState.value = 3;
			blendState.setResource(7426, false);
			pipeline.add(blendState);

			TexEnvState texEnvState = new TexEnvState();
			texEnvState.value = 3;
			texEnvState.setResource(7427, true);
			texEnvState.setSecondaryResource(7424, true);
			pipeline.add(texEnvState);
			break;
		}
		// Like case 1, plus a FlagState with value 1 before the tex env, whose extra is set to 1.
		case 2: {
			DepthState depthState = new DepthState();
			depthState.setResource(7446, false);
			pipeline.add(depthState);

			CullState cullState = new CullState();
			cullState.setResource(7442, false);
			pipeline.add(cullState);

			BlendState blendState = new BlendState();
			blendState.value = 3;
			blendState.setResource(7443, false);
			pipeline.add(blendState);

			FlagState flagState = new FlagState();
			flagState.value = 1;
			flagState.setResource(7444, true);
			pipeline.add(flagState);

			TexEnvState texEnvState = new TexEnvState();
			texEnvState.value = 3;
			texEnvState.extra = 1;
			texEnvState.setResource(7445, true);
			texEnvState.setSecondaryResource(7441, true);
			pipeline.add(texEnvState);
			break;
		}
		// Like case 2, but blend takes value 9 with its boolean argument true, and the tex env's
		// extra is left unset.
		case 4: {
			DepthState depthState = new DepthState();
			depthState.setResource(7456, false);
			pipeline.add(depthState);

			CullState cullState = new CullState();
			cullState.setResource(7452, false);
			pipeline.add(cullState);

			BlendState blendState = new BlendState();
			blendState.value = 9;
			blendState.setResource(7453, true);
			pipeline.add(blendState);

			FlagState flagState = new FlagState();
			flagState.value = 1;
			flagState.setResource(7454, true);
			pipeline.add(flagState);

			TexEnvState texEnvState = new TexEnvState();
			texEnvState.value = 3;
			texEnvState.setResource(7455, true);
			texEnvState.setSecondaryResource(7451, true);
			pipeline.add(texEnvState);
			break;
		}
		// Six states. The FlagState with value 1024 gets no resource, and a second BlendState
		// follows it. The tex env resource pair is the same one case 6 uses.
		case 5: {
			DepthState depthState = new DepthState();
			depthState.setResource(7464, false);
			pipeline.add(depthState);

			CullState cullState = new CullState();
			cullState.setResource(7461, false);
			pipeline.add(cullState);

			BlendState blendState = new BlendState();
			blendState.value = 2;
			blendState.setResource(7462, false);
			pipeline.add(blendState);

			FlagState flagState = new FlagState();
			flagState.value = 1024;
			pipeline.add(flagState);

			BlendState blendState2 = new BlendState();
			blendState2.value = 3;
			blendState2.setResource(7463, false);
			pipeline.add(blendState2);

			TexEnvState texEnvState = new TexEnvState();
			texEnvState.value = 3;
			texEnvState.setResource(7459, true);
			texEnvState.setSecondaryResource(7458, true);
			pipeline.add(texEnvState);
			break;
		}
		// Fourteen states: after depth and cull, flag, alpha and blend states alternate, several
		// flags without a resource, ending with case 5's tex env pair.
		case 6: {
			DepthState depthState = new DepthState();
			depthState.setResource(7440, false);
			pipeline.add(depthState);

			CullState cullState = new CullState();
			cullState.setResource(7432, false);
			pipeline.add(cullState);

			FlagState flagState128 = new FlagState();
			flagState128.value = 128;
			flagState128.setResource(7433, false);
			pipeline.add(flagState128);

			FlagState flagState128b = new FlagState();
			flagState128b.value = 128;
			flagState128b.setResource(7434, false);
			pipeline.add(flagState128b);

			FlagState flagState1048832 = new FlagState();
			flagState1048832.value = 1048832;
			pipeline.add(flagState1048832);

			AlphaState alphaState4 = new AlphaState();
			alphaState4.value = 4;
			alphaState4.setResource(7435, false);
			pipeline.add(alphaState4);

			FlagState flagState262160 = new FlagState();
			flagState262160.value = 262160;
			pipeline.add(flagState262160);

			BlendState blendState2 = new BlendState();
			blendState2.value = 2;
			blendState2.setResource(7436, false);
			pipeline.add(blendState2);

			FlagState flagState131076 = new FlagState();
			flagState131076.value = 131076;
			pipeline.add(flagState131076);

			AlphaState alphaState251 = new AlphaState();
			alphaState251.value = 251;
			alphaState251.setResource(7437, false);
			pipeline.add(alphaState251);

			FlagState flagState524352 = new FlagState();
			flagState524352.value = 524352;
			pipeline.add(flagState524352);

			BlendState blendState3 = new BlendState();
			blendState3.value = 3;
			blendState3.setResource(7438, false);
			pipeline.add(blendState3);

			FlagState flagState2048 = new FlagState();
			flagState2048.value = 2048;
			flagState2048.setResource(7439, false);
			pipeline.add(flagState2048);

			TexEnvState texEnvState = new TexEnvState();
			texEnvState.value = 3;
			texEnvState.setResource(7459, true);
			texEnvState.setSecondaryResource(7458, true);
			pipeline.add(texEnvState);
			break;
		}
		}

		return pipeline;
	}
}
