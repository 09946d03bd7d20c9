/*
 * Holds application-wide state in public static fields: version values, the application id, the
 * connection, the selected stock, the exercise year, permission flags, and nested holders for the
 * logged-in user, the organ and the competence month. Other classes read and write these fields
 * directly, so Usuario, Orgao and Competencia have to be filled before screens such as the main
 * frame read them. Competencia turns a month and year into either MMYYYY text or a YYYYMM integer.
 * The partner object is created lazily on the first request unless one was set before.
 */
package rrm;

import componente.Acesso;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.Date;

public class Global {

   public static Versao versao = new Versao(21, 2, 2);
   public static Versao versaoMinima = new Versao(10, 11, 1);
   public static final String id_aplicativo = "RRM";
   public static String entidade;
   private static Parceiro parceiro;
   public static final String arquivoConfiguracao = "acesso.ini";
   public static Frame principal;
   public static Acesso acessoSys;
   public static int id_estoque;
   public static String id_unidade;
   public static int exercicio;
   //*****************************************************************************
   // Permissão de usuários
   //*****************************************************************************
   public static boolean administrador;
   public static boolean listaRRMUsuario;
   public static boolean mensagemRelatorio;

   //*****************************************************************************
   // Dados do usuário
   //*****************************************************************************
   public static class Usuario {

      public static String nome = "";
      public static String login = "";
      /**
       * Stays -1 until it is assigned; the main frame passes it as the profile for permission
       * lookups and user dialogs.
       */
      public static int perfil = -1;
   }

   //*****************************************************************************
   // Dados do Órgão Gestor
   //*****************************************************************************
   public static class Orgao {

      public static String id = "";
      public static byte tipo = 0;
      public static String nome = "";
   }

   //*****************************************************************************
   // Rodape do sistema
   //*****************************************************************************
   public static String rodape = "Eddydata";
   public static String portaria;

   public static class Competencia {

      public static int ano = 0;
      public static byte mes = 0;

      /**
       * Gera o valor de competencia do exercício conforme mes e ano carregados
       * na tabela de dados do sistema.
       *
       * @return Competência do exercício.
       */
      public static String obterCompetencia() {
         // Pads the month to two digits and the year to four, then puts the month first; for
         // example, mes 3 and ano 7 give 030007.
         DecimalFormat format = new DecimalFormat();
         format.applyPattern("00");
         String smes = format.format(mes);
         format.applyPattern("0000");
         String sano = format.format(ano);
         return smes + sano;
      }

      /**
       * Gera o valor de competencia a partir de uma data.
       *
       * @param data
       * @return Competência conforme a data.
       */
      public static String obterCompetencia(Date data) {
         // Same MMYYYY layout, with the month and year taken from the date through Util.
         DecimalFormat format = new DecimalFormat();
         format.applyPattern("00");
         String smes = format.format(Util.getMes(data));
         format.applyPattern("0000");
         String sano = format.format(Util.getAno(data));
         return smes + sano;
      }

      /**
       * The year comes first, so later periods give larger integers; for example, mes 3 and ano 7
       * give the text 000703, which parseInt turns into 703, and the default 0 and 0 give 0.
       */
      public static int getValue() {
         DecimalFormat format = new DecimalFormat();
         format.applyPattern("00");
         String smes = format.format(mes);
         format.applyPattern("0000");
         String sano = format.format(ano);
         return Integer.parseInt(sano + smes);
      }

      /**
       * Same result as getValue() but for the given month and year instead of the stored ones; a
       * year wider than four digits is kept whole, because the pattern only sets a minimum width.
       */
      public static int getValue(byte mes, int ano) {
         DecimalFormat format = new DecimalFormat();
         format.applyPattern("00");
         String smes = format.format(mes);
         format.applyPattern("0000");
         String sano = format.format(ano);
         return Integer.parseInt(sano + smes);
      }
   }
   public static Propriedades propriedades;

   enum PermissaoRcms {

      tudo, cadastro, consulta, listagem
   }

   public static Parceiro getParceiro() {
      // Created with the default partnership on first use; if setParceiro runs before the first
      // call, this default is never built.
      if (parceiro == null) {
         parceiro = new Parceiro(Parceiro.Parceiria.eddydata);
      }
      return parceiro;
   }

   public static void setParceiro(Parceiro aParceiro) {
      parceiro = aParceiro;
   }

   public static String getRodape() {
      return getParceiro().toString();
   }
}
