/*
 * Builds the SQL that copies active representatives from one database into the "Representante"
 * table of another. findDadosBDMentor returns a SELECT tagged ConstantsIntegrador.MENTOR.
 * putDadosBDHorr reads that query's result set by column position and turns each row into one
 * update-or-insert statement. It returns those statements tagged ConstantsIntegrador.HORR. The
 * select list and the positional reads must change together.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilRepresentante {

    /**
     * The query joins the representative through pessoa, complemento, usuario_basico and login,
     * and keeps only rows whose pessoa has ativo = 1. It returns no results itself: the
     * IntegradorModel only carries the text, the SELECT type and the MENTOR tag for whoever
     * executes it.
     */
    public IntegradorModel findDadosBDMentor( Date dataUltimaSincronizacao ) {
        IntegradorModel integrador = new IntegradorModel();
        String comando = "select c.id_representante, p.nome, l.senha, cc.email_principal, l.login, c.id_supervisor from Representante c" +
                " inner join pessoa p on p.id_pessoa = c.id_pessoa" +
                " inner join complemento cc on cc.id_complemento = p.id_complemento" +
                " inner join usuario_basico u on u.id_pessoa = p.id_pessoa" +
                " inner join login l on l.id_usuario_basico = u.id_usuario_basico " +
                "  where p.ativo = 1";
        // With no previous sync date the query returns every active representative. With a date it
        // keeps only rows whose data_atualizacao is later than that date, which DateUtil formats
        // already quoted.
        if (dataUltimaSincronizacao != null) {
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);
        return integrador;
    }
    /**
     * Columns are read as 1 id_representante, 2 nome, 3 senha, 4 email_principal, 5 login and 6
     * id_supervisor, matching the select in findDadosBDMentor. An empty result set still yields a
     * model, with an empty statement list.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {

        List<String> comandos = new ArrayList<>();

        while (rs.next()) {

            Integer id = rs.getInt(1);
            if (id.toString().equals("216")||id.toString().equals("217")) {
                System.out.println("teste");
            }
            String nome = clearAndUpperCaseString(rs.getString(2));
            // The password is the one value not cleaned or upper-cased, so it is written exactly
            // as read.
            String senha = rs.getString(3);

            String email = clearAndUpperCaseString(rs.getString(4));
            String login = clearAndUpperCaseString(rs.getString(5));
            // JDBC getInt returns 0 for SQL NULL, so a representative without a supervisor arrives
            // here as 0, never null. That is why the supervisor test below checks for a value
            // greater than zero.
            Integer idSupervisor = rs.getInt(6);
            String xTipo = "R";
            String xRecebeDadosClone = "N";
            Integer codSupervisorClone = idSupervisor;
            String codClone = id.toString();
            // The validity date written to datValidade is computed from the current date through
            // DateUtil.nextDays(..., 3) on every run. Rows that get synced again therefore have it
            // moved forward.
            Date dataValidade = DateUtil.nextDays(new Date(),3);
            String dataVal = new DateUtil().formatarData(dataValidade);
            // Representatives with a supervisor are stored under the supervisor's code
            if((idSupervisor!=null)&&(idSupervisor.intValue()>0)) {
               // Example: id 10 with supervisor 10 becomes type "S", receives clone data, and
               // keeps key (10, codClone "10"). Id 11 with supervisor 10 stays type "R" and is
               // keyed as (codRepresentante 10, codClone "11"). Id 11 with supervisor 0 is keyed
               // (11, "11") with codSupervisorClone "0".
               if(id.equals(idSupervisor)){
                   xTipo = "S";
                   xRecebeDadosClone = "S";
               }
               id = idSupervisor;
            }
            // The PostgreSQL writable CTE updates the matching row and returns it. The INSERT then
            // runs only when that UPDATE matched nothing, so each row results in exactly one of
            // the two.
            String comando = "WITH upsert AS( UPDATE \"Representante\" SET " ;
            comando += montarParametro("nome", " = ");
            comando += montarVariavel(nome, ", ");
            comando += montarParametro("senha", " = ");
            comando += montarVariavel(senha, ", ");
            comando += montarParametro("eMail", " = ");
            comando += montarVariavel(email, ", ");
            comando += montarParametro("datValidade", " = ");
            comando += montarVariavel(dataVal, ", ");
            comando += montarParametro("login", " = ");
            comando += montarVariavel(login, ", ");
            comando += montarParametro("xRecebeDadosClone", " = ");
            comando += montarVariavel(xRecebeDadosClone, ", ");
            comando += montarParametro("codSupervisorClone", " = ");
            comando += montarVariavel(codSupervisorClone.toString(), " ");
            // The match uses both codRepresentante and codClone, because several representatives
            // share the same supervisor code.
            comando += "WHERE " ;
            comando += montarParametro("codRepresentante", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += " and ";
            comando += montarParametro("codClone", " = ");
            comando += montarVariavel(codClone, " ");
            comando += "returning * ) ";
            // The INSERT column list and the SELECT value list are matched by position. Any column
            // added or moved must be added or moved in both lists. xTipo is set only on insert, so
            // the UPDATE leaves an existing row's type unchanged.
            comando += "INSERT INTO \"Representante\"(";
            comando += montarParametro("codRepresentante", ", ");
            comando += montarParametro("nome", ", ");
            comando += montarParametro("senha", ", ");
            comando += montarParametro("eMail", ", ");
            comando += montarParametro("login", ", ");
            comando += montarParametro("codClone", ",");
            comando += montarParametro("datValidade", ",");
            comando += montarParametro("xTipo", ", ");
            comando += montarParametro("xRecebeDadosClone", ", ");
            comando += montarParametro("codSupervisorClone", ") ");

            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
            comando += montarVariavel(nome, ", ");
            comando += montarVariavel(senha, ", ");
            comando += montarVariavel(email, ", ");
            comando += montarVariavel(login, ", ");
            comando += montarVariavel(codClone, ", ");
            comando += montarVariavel(dataVal, ", ");
            comando += montarVariavel(xTipo, ",");
            comando += montarVariavel(xRecebeDadosClone, ",");
            comando += montarVariavel(codSupervisorClone.toString(), "");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";


            comandos.add(comando);



        }
        // The statements come back in result-set order inside an UPDATE-type model tagged HORR.
        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    /**
     * Text columns go through ClearUtil.clearSpecialCharacXML before being upper-cased. Names,
     * e-mails and logins are therefore stored in upper case.
     */
    private String clearAndUpperCaseString(String valor)  {
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }

    /**
     * Produces a quoted SQL literal followed by the given separator. String.valueOf turns a null
     * value into the text 'null', not SQL NULL.
     */
    private String montarVariavel(String texto, String ultCaracter){
        String resultado = "'";
        // Single quotes are doubled so the value stays inside the SQL literal
        resultado += String.valueOf(texto).replace("'", "''");
        resultado += "'";
        resultado += ultCaracter;
        return resultado;
    }

    /**
     * Double quotes keep the mixed-case column names, such as "eMail", exact in PostgreSQL instead
     * of folding them to lower case.
     */
    private String montarParametro(String texto, String ultCaracter){
        String resultado = "\"";
        resultado += texto;
        resultado += "\"";
        resultado += ultCaracter;
        return resultado;
    }

    private String getTipoPessoa(String cnpj){

        if(cnpj.trim().length() == 11){
            return "F";
        }
        return "J";
    }

    private String getNomeFantasia( String nomeFantasia, String nome ) {
        if ( ( nomeFantasia == null ) || ( nomeFantasia.trim().length() == 0 ) ) {
            return nome;
        }
        return nomeFantasia;
    }


}
