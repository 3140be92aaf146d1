/*
 * Builds the SQL that copies the billing addresses of active clients into the "ClienteEndereco"
 * table. findDadosBDMentor returns a SELECT tagged MENTOR that joins the address, city, state and
 * complement data. putDadosBDHorr turns each row of that query's ResultSet into one PostgreSQL
 * upsert, numbering each client's addresses with a per-call counter. It returns all the statements
 * in a model tagged HORR, and montarParametro and montarVariavel quote every name and value.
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

public class UtilClienteEndereco {

    
    /**
     * Each billing unit of a client is joined to its person's address, city and state, with phone,
     * CNPJ and state registration taken from the complement. DISTINCT removes identical rows, so a
     * client keeps one row for each different set of values.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel modelo = new IntegradorModel();
        
        String comando =  "select distinct ufc.id_cliente, e.logradouro, e.numero, e.bairro, cc.descricao, u.sigla, e.cep, cp.fone1, p.nome, cp.cnpj, cp.inscricao_estadual from unidade_fat_cliente ufc"
                            + " inner join pessoa p on p.id_pessoa = ufc.id_pessoa"
                            + " inner join endereco e on e.id_endereco = p.id_endereco"
                            + " inner join complemento cp on cp.id_complemento = p.id_complemento "
                            + " inner join cidade cc on cc.id_cidade = e.id_cidade"
                            + " inner join uf u on u.id_uf = cc.id_uf"
                            + " where p.ativo = 1";

        
        // The date filter is on the billing unit's data_atualizacao and is appended as a literal
        // with a trailing semicolon, as in the other selects.
        if (dataUltimaSincronizacao != null) {
            DateUtil util = new DateUtil();
            String date = util.formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and ufc.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        modelo.setComandoSql(comando);
        modelo.setTipo(ConstantsTipoComandoBD.SELECT);
        modelo.setMentorHorr(ConstantsIntegrador.MENTOR);
        
        return modelo;
    }
    
    /**
     * One statement is built for each row. The sequencias map, local to the call, gives a client's
     * rows seq 1, 2 and so on, in the order they arrive.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<String> comandos = new ArrayList<String>();
        String comando = "";
        HashMap<Integer , Integer> sequencias = new HashMap<Integer , Integer>();
        
        while (rs.next()) {
            Integer id = rs.getInt(1);
            String logradouro = clearAndUpperCaseString(rs.getString(2));
            String numero = clearAndUpperCaseString(rs.getString(3));
            String bairro = clearAndUpperCaseString(rs.getString(4));
            String cidade = clearAndUpperCaseString(rs.getString(5));
            // Columns are read by position: cep is column 7 and uf is column 6, matching the
            // SELECT order even though they are read out of sequence here.
            String cep = clearAndUpperCaseString(rs.getString(7));
            String uf = clearAndUpperCaseString(rs.getString(6));
            String fone = clearAndUpperCaseString(rs.getString(8));
            String nome = clearAndUpperCaseString(rs.getString(9));
            String cnpj = clearAndUpperCaseString(rs.getString(10));
            String inscEst = clearAndUpperCaseString(rs.getString(11));
            // seq counts the client's rows in this pass: its first row gets seq 1, the next 2, and
            // so on.
            Integer seq = 1;
            // The seq depends only on arrival order, and the SELECT has no ORDER BY.
            if(sequencias.containsKey(id)){
                seq = sequencias.get(id) + 1;
                sequencias.put(id, seq);
            } else {
                sequencias.put(id, seq);
            }            
            // The UPDATE matches on codCliente and seq only. It rewrites the address, phone, name
            // and CNPJ but leaves xTipo and IEEndereco unchanged; only the INSERT fills those two.
            comando =  "WITH upsert AS( UPDATE \"ClienteEndereco\" SET ";
            comando += montarParametro("logradouro", " = ");
            comando += montarVariavel(logradouro, ", ");           
            comando += montarParametro("numero", " = ");
            comando += montarVariavel(numero, ", ");
            comando += montarParametro("bairro", " = ");
            comando += montarVariavel(bairro, ", ");
            comando += montarParametro("cidade", " = ");
            comando += montarVariavel(cidade, ", ");
            comando += montarParametro("cep", " = ");
            comando += montarVariavel(cep, ", ");
            comando += montarParametro("UF", " = ");
            comando += montarVariavel(uf, ", ");
            comando += montarParametro("fone", " = ");
            comando += montarVariavel(fone, ", ");
            comando += montarParametro("fax", " = ");
            // The fax column gets the same phone value as fone, here and in the INSERT.
            comando += montarVariavel(fone, ", ");
            comando += montarParametro("razaoSocialEndereco", " = ");
            comando += montarVariavel(nome, ", ");
            comando += montarParametro("CNPJEndereco", " = ");
            comando += montarVariavel(cnpj, " ");
                    
            comando += "WHERE ";
            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += " and ";
            comando += montarParametro("seq", " = ");
            comando += montarVariavel(seq.toString(), " ");
                                    
            comando += "returning * ) ";
            comando += "INSERT INTO \"ClienteEndereco\"(";

            comando += montarParametro("codCliente", ", ");
            comando += montarParametro("seq", ", ");
            comando += montarParametro("xTipo", ", ");
            comando += montarParametro("razaoSocialEndereco", ", ");
            comando += montarParametro("CNPJEndereco", ", ");
            // The separator without a trailing space is still valid SQL.
            comando += montarParametro("IEEndereco", ",");
            comando += montarParametro("logradouro", ", ");
            comando += montarParametro("numero", ", ");
            comando += montarParametro("bairro", ", ");
            comando += montarParametro("cidade", ", ");
            comando += montarParametro("cep", ", ");
            comando += montarParametro("UF", ", ");
            comando += montarParametro("fone", ", ");
            comando += montarParametro("fax", " ) ");
                       
            comando += " SELECT "; 
            comando += montarVariavel(id.toString(), ", ");            
            comando += montarVariavel(seq.toString(), ", ");            
            // Every newly inserted address gets the fixed type '001'.
            comando += montarVariavel("001", ", ");            
            comando += montarVariavel(nome, ", ");            
            comando += montarVariavel(cnpj, ", ");            
            comando += montarVariavel(inscEst, ", ");            
            comando += montarVariavel(logradouro, ", ");            
            comando += montarVariavel(numero, ", ");            
            comando += montarVariavel(bairro, ", ");            
            comando += montarVariavel(cidade, ", ");            
            comando += montarVariavel(cep, ", ");            
            comando += montarVariavel(uf, ", ");            
            comando += montarVariavel(fone, ", ");            
            comando += montarVariavel(fone, " ");              
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            
            comandos.add(comando);
        }
        
        // The statements stay in ResultSet order; the model is tagged UPDATE even though each
        // statement can insert.
        IntegradorModel modelo = new IntegradorModel();
        modelo.setTipo(ConstantsTipoComandoBD.UPDATE);
        modelo.setDados(comandos);
        modelo.setMentorHorr(ConstantsIntegrador.HORR);
        return modelo;
    }
 
    private String clearAndUpperCaseString(String valor){
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }  
    
    /**
     * Returns the text in single quotes followed by ultCaracter; a null text becomes 'null', not
     * SQL NULL.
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
     * Double-quotes a fixed column or table name so PostgreSQL keeps its case.
     */
    private String montarParametro(String texto,String ultCaracter){
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";
        resultado = resultado + ultCaracter;
        return resultado;
    }    

    
}
