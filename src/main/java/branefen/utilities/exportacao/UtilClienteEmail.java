/*
 * Builds the SQL that copies active clients' e-mail addresses from one database into the
 * "ClienteEmail" table of another. findDadosBDMentor returns a SELECT in an IntegradorModel tagged
 * MENTOR, optionally limited to clients changed since a given date. putDadosBDHorr reads a
 * ResultSet by column position, in the order that SELECT lists its columns. It turns each row into
 * up to three PostgreSQL upsert statements, one for each sending flag that is set, and returns
 * them in a model tagged HORR. montarParametro and montarVariavel build every quoted identifier
 * and literal in those statements.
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
import java.util.HashMap;
import java.util.List;

public class UtilClienteEmail {

    
    /**
     * Joins each client through its person and complement to its e-mail rows, keeping only active
     * persons and active e-mails, so a client with several e-mails yields one row per e-mail.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel modelo = new IntegradorModel();
        
        String comando =  "select c.id_cliente, e.email, e.descricao, e.ENVIAR_DADOS_NFE, e.ENVIAR_DADOS_RELACIONAMENTO, e.ENVIAR_DADOS_FINANCEIRO from Cliente c "
                            + " inner join pessoa p on p.id_pessoa = c.id_pessoa" 
                            + " inner join complemento cc on cc.id_complemento = p.id_complemento "
                            + " inner join email_pessoa e on e.id_complemento = cc.id_complemento "
                            + " where p.ativo = 1"
                            + " and e.ativo = 1";
        
        // With a null date every active e-mail is selected; otherwise only clients whose
        // data_atualizacao is later than the date. The formatted date is appended directly after
        // ">", so it must already be a complete SQL literal, and the closing semicolon is added
        // only in this branch.
        if (dataUltimaSincronizacao != null) {
            DateUtil util = new DateUtil();
            String date = util.formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        modelo.setComandoSql(comando);
        modelo.setTipo(ConstantsTipoComandoBD.SELECT);
        modelo.setMentorHorr(ConstantsIntegrador.MENTOR);
        
        return modelo;
    }
    
    /**
     * The map sequencias holds, for each client id, the last seq handed out in this call, shared
     * by all rows and all three types. For example, if client 7 has one e-mail with the commercial
     * and financial flags set and a second with the NFe flag, the results are C seq 1, F seq 2 and
     * then N seq 3. The map is local, so each call starts counting at 1 again. A row with no flag
     * set produces no command.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<String> comandos = new ArrayList<String>();
        String comando = "";
        HashMap<Integer , Integer> sequencias = new HashMap<Integer , Integer>();
        
        while (rs.next()) {
            // Under JDBC getInt returns 0 for SQL NULL, so a null id becomes 0, and null flags
            // below become 0 and count as not set.
            Integer id = rs.getInt(1);
            if (id == 4127) {
                System.out.println("teste");
            }
            String email = clearAndLowerCaseString(rs.getString(2));
            // Each branch below replaces xTipo with a fixed letter before using it, so the type
            // written comes from the flag that is set.
            String xTipo = clearAndUpperCaseString(rs.getString(3));
            Integer enviarNFe = rs.getInt(4);
            Integer enviarComercial = rs.getInt(5);
            Integer enviarFinanceiro = rs.getInt(6);
            String sequencia = "";
            // The branch order C, N, F decides which type gets the lower seq when one row has
            // several flags set.
            if (enviarComercial.equals(1)){
            xTipo = "C";
            if (sequencias.get(id) != null ){
               Integer seq = sequencias.get(id);
               seq++;
               sequencias.put(id, seq);
               sequencia = seq.toString();
            } else {
                sequencias.put(id, 1);
                sequencia = "1";
            }            
            // The writable CTE first runs an UPDATE matched on client, type and seq, and RETURNING
            // * makes upsert non-empty when a row matched. The INSERT below runs only when upsert
            // is empty, so an existing row is overwritten and a missing one is created.
            comando =  "WITH upsert AS( UPDATE \"ClienteEmail\" SET ";
            comando += montarParametro("email", " = ");
            comando += montarVariavel(email.toLowerCase(), ", ");

            comando += montarParametro("xTipo", " = ");
            comando += montarVariavel(xTipo, " ");

            comando += "WHERE ";
            comando += montarParametro("codCliente", " = ");
            // The id goes in as quoted text, e.g. '7', so the database converts the literal to the
            // column's type.
            comando += montarVariavel(id.toString(), " ");
            comando += " and ";            
            comando += montarParametro("xTipo", " = ");
            comando += montarVariavel(xTipo, " ");
            comando += " and ";            
            comando += montarParametro("seq", " = ");
            comando += montarVariavel(sequencia, " ");            
            
            comando += "returning * ) ";
            comando += "INSERT INTO \"ClienteEmail\"(";

            comando += montarParametro("codCliente", ", ");
            comando += montarParametro("email", ", ");
            comando += montarParametro("seq", ", ");
            // The order of this column list must match the values in the SELECT below: codCliente,
            // email, seq, xTipo.
            comando += montarParametro("xTipo", ") ");
                       
            comando += " SELECT "; 
            comando += montarVariavel(id.toString(), ", ");            
            comando += montarVariavel(email.toLowerCase(), ", ");
            comando += montarVariavel(sequencia, ", ");
            comando += montarVariavel(xTipo, " ");        
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            
            comandos.add(comando);
            }
            // The statement has the same shape as in the C branch, with type N. The counter it
            // reads already includes any C increment, so a row with both flags set gets
            // consecutive numbers.
            if (enviarNFe.equals(1)){
                xTipo = "N";
                if (sequencias.get(id) != null ){
                   Integer seq = sequencias.get(id);
                   seq++;
                   sequencias.put(id, seq);
                   sequencia = seq.toString();
                } else {
                    sequencias.put(id, 1);
                    sequencia = "1";
                }                
                comando =  "WITH upsert AS( UPDATE \"ClienteEmail\" SET ";
                comando += montarParametro("email", " = ");
                comando += montarVariavel(email.toLowerCase(), ", ");

                comando += montarParametro("xTipo", " = ");
                comando += montarVariavel(xTipo, " ");

                comando += "WHERE ";
                comando += montarParametro("codCliente", " = ");
                comando += montarVariavel(id.toString(), " ");
                comando += " and ";            
                comando += montarParametro("xTipo", " = ");
                comando += montarVariavel(xTipo, " ");
                comando += " and "; 
                comando += montarParametro("seq", " = ");
                comando += montarVariavel(sequencia, " ");                 
                comando += "returning * ) ";
                comando += "INSERT INTO \"ClienteEmail\"(";

                comando += montarParametro("codCliente", ", ");
                comando += montarParametro("email", ", ");
                comando += montarParametro("seq", ", ");
                comando += montarParametro("xTipo", ") ");

                comando += " SELECT "; 
                comando += montarVariavel(id.toString(), ", ");            
                comando += montarVariavel(email.toLowerCase(), ", ");
                comando += montarVariavel(sequencia, ", ");
                comando += montarVariavel(xTipo, " ");        
                comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

                comandos.add(comando);                                                                
            }
            // F is handled last: on a client not yet in the map, a row with all three flags set
            // yields C=1, N=2, F=3.
            if (enviarFinanceiro.equals(1)){
                xTipo = "F";
                if (sequencias.get(id) != null ){
                   Integer seq = sequencias.get(id);
                   seq++;
                   sequencias.put(id, seq);
                   sequencia = seq.toString();
                } else {
                    sequencias.put(id, 1);
                    sequencia = "1";
                }                
                comando =  "WITH upsert AS( UPDATE \"ClienteEmail\" SET ";
                comando += montarParametro("email", " = ");
                comando += montarVariavel(email.toLowerCase(), ", ");

                comando += montarParametro("xTipo", " = ");
                comando += montarVariavel(xTipo, " ");

                comando += "WHERE ";
                comando += montarParametro("codCliente", " = ");
                comando += montarVariavel(id.toString(), " ");
                comando += " and ";            
                comando += montarParametro("xTipo", " = ");
                comando += montarVariavel(xTipo, " ");
                comando += " and "; 
                comando += montarParametro("seq", " = ");
                comando += montarVariavel(sequencia, " ");                 
                comando += "returning * ) ";
                comando += "INSERT INTO \"ClienteEmail\"(";

                comando += montarParametro("codCliente", ", ");
                comando += montarParametro("email", ", ");
                comando += montarParametro("seq", ", ");
                comando += montarParametro("xTipo", ") ");

                comando += " SELECT "; 
                comando += montarVariavel(id.toString(), ", ");            
                comando += montarVariavel(email.toLowerCase(), ", ");
                comando += montarVariavel(sequencia, ", ");
                comando += montarVariavel(xTipo, " ");        
                comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

                comandos.add(comando);                                                                
            }
        }
        
        // The list keeps the commands in row order, and in C, N, F order within each row. The
        // model is tagged UPDATE even though each statement can also insert.
        IntegradorModel modelo = new IntegradorModel();
        modelo.setTipo(ConstantsTipoComandoBD.UPDATE);
        modelo.setDados(comandos);
        modelo.setMentorHorr(ConstantsIntegrador.HORR);
        return modelo;
    }
 
    /**
     * ClearUtil does the cleaning. toUpperCase without an argument uses the default locale.
     */
    private String clearAndUpperCaseString(String valor){
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }
    
    private String clearAndLowerCaseString(String valor){
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toLowerCase();
    }    
    
    /**
     * Wraps the text in single quotes and appends ultCaracter, the separator that follows it in
     * the statement. For example, ("O'Brien", ", ") gives 'O''Brien', . A null text becomes the
     * word null inside quotes, not SQL NULL.
     */
    private String montarVariavel(String texto,String ultCaracter){
        String resultado = "'";
        // aspas simples duplicadas para o literal SQL
        resultado = resultado + (texto == null ? null : texto.replace("'", "''"));
        resultado = resultado + "'";
        resultado = resultado + ultCaracter;
        return resultado;
    }    
           
    /**
     * Double quotes make PostgreSQL keep the name's mixed case: ("codCliente", " = ") gives
     * "codCliente" = . The name is not escaped, and every call in this class passes a fixed name.
     */
    private String montarParametro(String texto,String ultCaracter){
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";
        resultado = resultado + ultCaracter;
        return resultado;
    }

    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11){
            return "F";
        }else {
            return "J";
        }        
    }

    private String getNomeFantasia(String nomeFantasia, String nome) {
        if (nomeFantasia == null || nomeFantasia.trim().length() == 0){
            return nome;
        } else {
            return nomeFantasia;
        }
        
        
    }
    
}
