package eddydata.usuario.v2;

import componente.Acesso;

import java.awt.Frame;

/** TODO(issue 6): the user's own record. */
public class UsuarioCad {

    public static void alterarCadastroUsuario(Frame owner, Acesso acesso, String id_aplicativo, String id_orgao, int id_usuario, int perfil) {
    }
}
