/* Stand-in for the 3D viewer library's second ModelLoader name: the same loader, so
 * model.ModelLoader.Mesh is the inherited loader.ModelLoader.Mesh. */
package com.dorlerex.easyshow3d.model;

public class ModelLoader extends com.dorlerex.easyshow3d.loader.ModelLoader {
}
